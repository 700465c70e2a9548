package unnamed;

import com.galvatra.child.control.RestrictionAccessibilityService;

/**
 * kinds 0-2 (a = the service, b = the current question): show another question of the same kind;
 * kind 3 (a = RegexHolder, b = text): the first match, or null.
 */
public final class RetryTask implements ClickCallback {
    public final int kind;
    public final Object a;
    public final Object b;

    public RetryTask(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 3:
                // seed of Regex.findAll: the first match of pattern a in text b, or null
                return ((RegexHolder) this.a).find((String) this.b, 0);
            default: {
                RestrictionAccessibilityService svc = (RestrictionAccessibilityService) this.a;
                svc.showQuestion(QuestionGenerator.regenerateQuestion((QuizQuestion) this.b, ControlStore.getDifficulty(), ControlStore.getGrade(), ControlStore.getBookForSubject(ControlStore.getSubject()), ControlStore.getWordUnit()));
                return Unit.INSTANCE;
            }
        }
    }
}
