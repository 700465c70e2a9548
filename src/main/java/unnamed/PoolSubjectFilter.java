package unnamed;

/** Pool filter: any question of the subject. arity is the lambda's arity (always 1). */
public final class PoolSubjectFilter implements ValueSelector {
    public final String subject;

    public PoolSubjectFilter(int arity, String subject) {
        this.subject = subject;
    }

    @Override
    public Object invoke(Object value) {
        return ((QuizQuestion) value).subjectTag.equals(subject);
    }
}
