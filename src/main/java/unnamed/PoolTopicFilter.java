/*
 * ValueSelector used as a predicate over QuizQuestion; it returns a boxed Boolean for an exact
 * subject, topic and difficulty match.
 */
package unnamed;

/** Pool filter: same subject, topic and difficulty. */
public final class PoolTopicFilter implements ValueSelector {
    public final int difficulty;
    public final String subject;
    public final String topic;

    public PoolTopicFilter(int difficulty, String subject, String topic) {
        this.difficulty = difficulty;
        this.subject = subject;
        this.topic = topic;
    }

    @Override
    public Object invoke(Object value) {
        QuizQuestion q = (QuizQuestion) value;
        // The question's subjectTag and topic call equals, so a null in either throws; difficulty
        // must be equal, e.g. 2 rejects a question at difficulty 3.
        return q.subjectTag.equals(subject) && q.topic.equals(topic) && q.difficulty == difficulty;
    }
}
