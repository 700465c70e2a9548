/*
 * Runnable that reposts itself on the owning service's handler every 1000 ms. For the watcher it
 * reschedules unconditionally, even after a tick throws. For the cooldown it decrements
 * cooldownSeconds, re-renders while time remains, and at zero shows a question built from
 * ControlStore's subject, difficulty, grade, book and word unit settings.
 */
package unnamed;

import android.util.Log;

import com.galvatra.child.control.ForegroundWatcherService;
import com.galvatra.child.control.RestrictionAccessibilityService;

/** kind 0: the watcher's once-a-second tick loop; kind 1: the cooldown countdown (then a same-kind question). */
public final class DelayedTask implements Runnable {
    /**
     * Typed as Object because the two kinds belong to different service classes; run casts
     * according to kind.
     */
    public final Object service;
    public final int kind;

    public DelayedTask(Object service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 0) {
            ForegroundWatcherService svc = (ForegroundWatcherService) this.service;
            try {
                ForegroundWatcherService.tick(svc);
            } catch (Throwable e) {
                Log.e("TSON/Watcher", "计时循环异常：" + e.getMessage());
            }
            // Reposting after the try keeps the loop alive even when tick throws.
            svc.handler.postDelayed(this, 1000L);
            return;
        }
        RestrictionAccessibilityService svc = (RestrictionAccessibilityService) this.service;
        // Once the overlay is gone or the mode has left COOLDOWN, nothing is reposted, so the
        // countdown loop ends.
        if (svc.overlay == null || svc.mode != OverlayMode.COOLDOWN) {
            return;
        }
        svc.cooldownSeconds--;
        // With cooldownSeconds at 3, the ticks to 2 and 1 re-render and repost, and the tick to 0
        // shows the next question.
        if (svc.cooldownSeconds > 0) {
            svc.render();
            svc.handler.postDelayed(this, 1000L);
            return;
        }
        // 倒计时结束后继续答题
        QuizQuestion q = svc.question;
        String book = ControlStore.getBookForSubject(ControlStore.getSubject());
        // An existing question is regenerated from its own kind; without one, a new question is
        // fetched for the current subject, with 12 passed as the last argument.
        svc.showQuestion(q != null
                ? QuestionGenerator.regenerateQuestion(q, ControlStore.getDifficulty(), ControlStore.getGrade(), book, ControlStore.getWordUnit())
                : QuestionGenerator.fetchQuestion(ControlStore.getSubject(), ControlStore.getDifficulty(), ControlStore.getGrade(), book, ControlStore.getWordUnit(), 12));
    }
}
