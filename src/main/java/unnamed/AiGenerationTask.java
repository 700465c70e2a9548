/*
 * Runnable that turns one AI generation request into exactly one QuizResult for the callback,
 * whether the chat call fails, the reply parses to nothing, questions are pooled, or anything
 * throws. The only shared state it touches is AiQuestionGenerator.generating, which run clears on
 * every path once the result is built, and QuizPool, which receives the parsed questions.
 */
package unnamed;

import java.util.List;

/** One AI generation on the AI executor: prompt, chat call, parse, add to the pool, then report. */
public final class AiGenerationTask implements Runnable {
    public final int grade;
    public final int difficulty;
    public final int count;
    public final AiConfig config;
    public final QuizResultCallback callback;
    public final String edition;
    public final String subject;

    public AiGenerationTask(int grade, int difficulty, int count, AiConfig config, QuizResultCallback callback,
                            String edition, String subject) {
        this.grade = grade;
        this.difficulty = difficulty;
        this.count = count;
        this.config = config;
        this.callback = callback;
        this.edition = edition;
        this.subject = subject;
    }

    @Override
    public void run() {
        QuizResult result;
        try {
            String prompt = AiQuestionGenerator.buildPrompt(grade, edition, subject, difficulty, count);
            // The reply Pair holds a Boolean success flag first, then the error text on failure or
            // the raw reply on success. The 0.7 and 4096 are passed through as fixed call
            // arguments.
            Pair reply = AiQuestionGenerator.callOpenAiChat(config, prompt, 0.7, 4096);
            if (!(Boolean) reply.first) {
                result = new QuizResult(0, (String) reply.second, false);
            } else {
                List questions = AiQuestionGenerator.parseQuestions(difficulty, (String) reply.second, subject);
                // A successful call can still yield no usable questions, and that case is reported
                // as a failure.
                if (questions.isEmpty()) {
                    result = new QuizResult(0, "AI 返回的内容解析不出题目，请重试或换个模型", false);
                } else {
                    // The message reports both counts. For example, 5 parsed questions with
                    // addToPool returning 3 gives "已生成 5 题，入题池 3 题".
                    int added = QuizPool.addToPool(questions);
                    result = new QuizResult(added, "已生成 " + questions.size() + " 题，入题池 " + added + " 题", true);
                }
            }
        } catch (Throwable e) {
            String message = e.getMessage();
            // An exception without a message falls back to its simple class name, for example
            // "生成失败：NullPointerException".
            result = new QuizResult(0, "生成失败：" + (message == null ? e.getClass().getSimpleName() : message), false);
        }
        // The busy flag is released before reporting, so a status read by the callback is already idle.
        AiQuestionGenerator.generating.set(false);
        callback.accept(result);
    }
}
