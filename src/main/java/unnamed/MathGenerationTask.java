package unnamed;

import java.util.List;

/**
 * Math via AI on the AI executor: the questions come from the built-in templates and the AI only rewords their
 * stems (numbers kept); when the AI call fails, the template questions are added unchanged.
 */
public final class MathGenerationTask implements Runnable {
    public final int difficulty;
    public final int grade;
    public final int count;
    public final QuizResultCallback callback;
    public final AiConfig config;

    public MathGenerationTask(int difficulty, int grade, int count, QuizResultCallback callback, AiConfig config) {
        this.difficulty = difficulty;
        this.grade = grade;
        this.count = count;
        this.callback = callback;
        this.config = config;
    }

    @Override
    public void run() {
        QuizResult result;
        try {
            List questions = QuestionGenerator.generateQuestions(difficulty, grade, count);
            RewriteResult rewrite;
            String failure = null;
            try {
                Pair reply = AiQuestionGenerator.callOpenAiChat(config, QuestionParser.buildRewritePrompt(questions), 0.7, 4096);
                if ((Boolean) reply.first) {
                    rewrite = QuestionParser.parseRewrittenItems((String) reply.second, questions);
                } else {
                    failure = (String) reply.second;
                    rewrite = new RewriteResult(questions, 0, questions.size());
                }
            } catch (Throwable e) {
                String message = e.getMessage();
                failure = message == null ? e.getClass().getSimpleName() : message;
                rewrite = new RewriteResult(questions, 0, questions.size());
            }
            int added = QuizPool.addToPool(rewrite.questions);
            result = failure == null
                    ? new QuizResult(added, "入题池 " + added + " 题（AI 改写 " + rewrite.rewritten + " 题）", true)
                    : new QuizResult(added, "AI 改写失败，已按原题入题池 " + added + " 题：" + failure, false);
        } catch (Throwable e) {
            String message = e.getMessage();
            result = new QuizResult(0, "生成失败：" + (message == null ? e.getClass().getSimpleName() : message), false);
        }
        // The busy flag is released before reporting, so a status read by the callback is already idle.
        AiQuestionGenerator.generating.set(false);
        callback.accept(result);
    }
}
