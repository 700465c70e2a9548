package unnamed;

import com.galvatra.child.control.RestrictionAccessibilityService;

/**
 * kinds 0-2 (receiver = the service, argument = the current question): show another question of the
 * same kind; kind 3 (receiver = RegexHolder, argument = text): the first match, or null.
 */
public final class RetryTask implements ClickCallback {
    public final int kind;
    public final Object receiver;
    public final Object argument;

    public RetryTask(int kind, Object receiver, Object argument) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 3:
                // seed of Regex.findAll: the first match of the pattern in the text, or null
                return ((RegexHolder) this.receiver).find((String) this.argument, 0);
            default: {
                RestrictionAccessibilityService svc = (RestrictionAccessibilityService) this.receiver;
                svc.showQuestion(QuestionGenerator.regenerateQuestion((QuizQuestion) this.argument, ControlStore.getDifficulty(), ControlStore.getGrade(), ControlStore.getBookForSubject(ControlStore.getSubject()), ControlStore.getWordUnit()));
                return Unit.INSTANCE;
            }
        }
    }
}
