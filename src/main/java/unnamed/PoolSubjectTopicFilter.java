package unnamed;

/** Pool filter: same subject and topic, any difficulty. arity is the lambda's arity (always 1). */
public final class PoolSubjectTopicFilter implements ValueSelector {
    public final String subject;
    public final String topic;

    public PoolSubjectTopicFilter(int arity, String subject, String topic) {
        this.subject = subject;
        this.topic = topic;
    }

    @Override
    public Object invoke(Object value) {
        QuizQuestion q = (QuizQuestion) value;
        return q.subjectTag.equals(subject) && q.topic.equals(topic);
    }
}
