/*
 * Turns a grade, textbook edition, subject and difficulty into a chat prompt, sends it to an
 * OpenAI-style /chat/completions endpoint, and parses the reply into validated quiz questions. It
 * also lists the preset provider configurations. startGeneration is the entry point: it checks the
 * config, claims the shared generating flag and hands a task to the single-thread executor, so no
 * second generation is admitted while the flag is set. callOpenAiChat builds the request body and
 * delegates to sendChatRequest, which returns a Pair of a success flag and either the reply text
 * or a readable error from describeHttpError. testConnection uses the same executor, so a test
 * queues behind any pending work.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generates quiz questions by calling an OpenAI-compatible chat endpoint,
 * and provides the list of preset providers.
 */
public abstract class AiQuestionGenerator {

    /**
     * Busy flag shared by both generation paths in startGeneration; it is claimed there with
     * compareAndSet(false, true), and while it stays true every further request gets a busy result
     * instead of a task.
     */
    public static final AtomicBoolean generating = new AtomicBoolean(false);
    /**
     * One worker thread runs generation and connection-test tasks strictly one at a time, in
     * submission order.
     */
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor(new GenerationThreadFactory());

    /** 五四学制的教版，提示词里注明本册是小学第几册。 */
    public static final Set<String> FIVE_FOUR_SYSTEM_EDITIONS =
            CollectionUtils.setOf("hujiao", "qingdao54");

    /**
     * Builds the user prompt; subject must be non-null, and edition must be non-null unless
     * subject is "chinese", because a switch on a null String throws NullPointerException.
     */
    public static String buildPrompt(int grade, String edition, String subject, int difficulty, int count) {
        // Only "chinese" and "english" are matched; any other subject string, including unknown
        // ones, is labelled as math.
        String subjectName = subject.equals("chinese") ? "语文" : subject.equals("english") ? "英语" : "数学";
        String editionName;
        // For Chinese the edition argument is ignored entirely, so the edition and grade are not
        // part of editionName for that subject.
        if (subject.equals("chinese")) {
            // 语文全国统编，与教版无关
            editionName = "语文全国统一使用统编版教材";
        } else {
            // 教版名转可读中文，默认 = 人教版
            String editionText;
            // Unrecognised edition keys fall through to the default label rather than failing, so
            // a typo silently produces the default edition.
            switch (edition) {
                case "beijing":   editionText = "北京版"; break;
                case "hujiao":    editionText = "沪教版"; break;
                case "sujiao":    editionText = "苏教版"; break;
                case "xishi":     editionText = "西师大版"; break;
                case "beishida":  editionText = "北师大版"; break;
                case "jijiao":    editionText = "冀教版"; break;
                case "qingdao54": editionText = "青岛版（五四制）"; break;
                case "qingdao63": editionText = "青岛版（六三制）"; break;
                case "renai":     editionText = "仁爱版"; break;
                case "waiyan":    editionText = "外研版"; break;
                case "yilin":     editionText = "译林版"; break;
                case "tongbian":  editionText = "统编版（部编版）"; break;
                default:          editionText = "人教版"; break;
            }
            // Example: grade 3 with "hujiao" gives the grade, the edition label, and then the
            // five-four note that StringFormatter builds from the grade, because "hujiao" is in
            // FIVE_FOUR_SYSTEM_EDITIONS; "beijing" gets no suffix.
            editionName = grade + "年级" + editionText
                + (FIVE_FOUR_SYSTEM_EDITIONS.contains(edition)
                    ? StringFormatter.format(grade, "，五四学制（小学五年，本册是小学第 ", " 册）") : "");
        }
        // Only 1 and 2 are matched exactly; 3 and any other value, such as 0 or 5, get the hardest
        // description.
        String difficultyDesc = "";
        if (difficulty == 1) difficultyDesc = "偏基础，考查课内直接应用";
        else if (difficulty == 2) difficultyDesc = "中等，相当于单元测试常规题";
        else difficultyDesc = "偏难，相当于期末压轴选择题，需要两步推理";

        // The JSON example in the prompt fixes the reply shape that parseQuestions expects
        // (questions, stem, options, answer, topic, difficulty), so changing field names here
        // means changing the parser too.
        String raw =
            "\n" +
            "你是中国小学" + grade + "年级" + subjectName + "老师。请出 " + count + " 道单项选择题，用于孩子玩游戏时的学习拦截抽查。\n" +
            "\n" +
            "硬性要求：\n" +
            "1. 内容对齐" + editionName + "教材当前进度，难度：" + difficultyDesc + "。\n" +
            "2. 每题恰好 4 个选项，只有 1 个正确，其余 3 个必须是**有迷惑性的错误答案**（不是明显荒谬的选项）。\n" +
            "3. 题干不超过 45 个汉字，必须能在一屏内读完，不要出依赖图片、听力、长阅读的题。\n" +
            "4. 选项之间不要语义重复；四个选项的文字长度尽量接近，避免靠长度猜答案。\n" +
            "5. 不要出现\"以上都对\"\"以上都不对\"这类选项。\n" +
            "6. 英语科目的题干用中文提问、选项用英文，或题干用英文提问均可；不要考听力。\n" +
            "\n" +
            "只输出一个 JSON 对象，不要 markdown 代码块，不要任何解释文字：\n" +
            "{\"questions\":[{\"stem\":\"题干\",\"options\":[\"选项A\",\"选项B\",\"选项C\",\"选项D\"],\"answer\":0,\"topic\":\"知识点名称\",\"difficulty\":" + difficulty + "}]}\n" +
            "\n" +
            "其中 answer 是正确选项在 options 数组里的下标（0 到 3 的整数）。\n" +
            "        ";
        // The raw text starts with a newline and ends with an indented blank line, and both are
        // handed to trimIndent together with the body.
        return PromptTemplates.trimIndent(raw);
    }

    /**
     * Each rejection reports through the callback on the caller's thread and returns, while
     * accepted work reports later from the executor thread.
     */
    public static void startGeneration(int grade, int difficulty, int count, AiConfig config,
                                 QuizResultCallback callback, String edition, String subject) {
        // A disabled config is rejected before the flag is touched, so it never blocks a later
        // request.
        if (!config.isEnabled()) {
            callback.accept(new QuizResult(0, "AI \u672a\u542f\u7528", false));
            return;
        }
        // Math has its own branch: when mathViaAi is false it answers without any network call,
        // and otherwise it uses MathGenerationTask instead of AiGenerationTask; note that this
        // task takes difficulty before grade.
        if (subject.equals("math")) {
            if (!config.mathViaAi) {
                callback.accept(new QuizResult(0, "\u6570\u5b66\u8d70\u5185\u7f6e\u6a21\u677f\uff0c\u4e0d\u6d88\u8017 AI \u989d\u5ea6", false));
                return;
            }
            // compareAndSet makes the busy check and the claim one atomic step, so two callers
            // racing here cannot both start a task.
            if (!generating.compareAndSet(false, true)) {
                callback.accept(new QuizResult(0, "\u6b63\u5728\u751f\u6210\u4e2d\uff0c\u8bf7\u7a0d\u5019", false));
                return;
            }
            executor.execute(new MathGenerationTask(difficulty, grade, count, callback, config));
            return;
        }
        if (!generating.compareAndSet(false, true)) {
            callback.accept(new QuizResult(0, "\u6b63\u5728\u751f\u6210\u4e2d\uff0c\u8bf7\u7a0d\u5019", false));
            return;
        }
        executor.execute(new AiGenerationTask(grade, difficulty, count, config, callback, edition, subject));
    }

    /**
     * Sends a single user message with streaming off; the returned Pair holds a Boolean in first
     * and, in second, the reply text on success or an error description on failure.
     */
    public static Pair callOpenAiChat(AiConfig config, String userPrompt,
                                         double temperature, int maxTokens) throws IOException, JSONException {
        JSONObject body;  body = new JSONObject(); body.put("model", config.model);
        body.put("temperature", temperature);
        body.put("max_tokens", maxTokens);
        body.put("stream", false);
        JSONArray messages; messages = new JSONArray();
        JSONObject m; m = new JSONObject(); m.put("role", "user"); m.put("content", userPrompt);
        messages.put(m);
        body.put("messages", messages);

        // If the first attempt fails and its message mentions max_tokens, that field is removed
        // and the request is sent exactly once more; the second result is returned whatever it is.
        Pair result; result = sendChatRequest(config, body);
        // 报错提到 max_tokens 时去掉该参数重试一次
        if (!(Boolean) result.first && StringUtils.contains((CharSequence) result.second, "max_tokens", true)) {
            // body is reused, so the retry keeps model, temperature, stream and messages
            // unchanged.
            body.remove("max_tokens");
            result = sendChatRequest(config, body);
        }
        return result;
    }

    /**
     * Produces a human-readable reason for a non-2xx status followed by the service's own message,
     * or the start of the raw body when no error.message is present.
     */
    public static String describeHttpError(String responseBody, int code) {
        String serviceMessage = null;
        // A body that is not JSON, or is empty, throws inside this block and is caught, so the
        // raw-body fallback covers every parse failure.
        try {
            JSONObject js; js = new JSONObject(responseBody);
            JSONObject errorObj; errorObj = js.optJSONObject("error");
            if (errorObj != null) {
                serviceMessage = errorObj.optString("message");
                if (serviceMessage == null) serviceMessage = StringUtils.take(responseBody, 120);
            } else {
                serviceMessage = StringUtils.take(responseBody, 120);
            }
        } catch (Throwable ignored) { serviceMessage = StringUtils.take(responseBody, 120); }
        // tail is appended to every reason below, so the service text always follows the status
        // explanation.
        String tail = "。服务商原文：" + serviceMessage;
        String reason;
        // Example: code 401 with body {"error":{"message":"bad key"}} returns the 401 explanation
        // followed by tail ending in "bad key"; code 503 takes the 5xx branch, and a code such as
        // 302 gets the generic "HTTP 302" line.
        if (code == 400) reason = "请求被拒绝（400）：多半是模型名写错，或该模型未在控制台开通";
        else if (code == 401) reason = "Key 无效（401）：检查是否复制完整、是否用了别家的 Key";
        else if (code == 403) reason = "没有权限（403）：该 Key 可能未开通此模型，或账号被限流/欠费";
        else if (code == 404) reason = "地址或模型不存在（404）：检查接口地址是否少/多了路径，模型名是否正确";
        else if (code == 408) reason = "请求超时（408）：网络到服务商不通";
        else if (code == 413) reason = "请求过大（413）";
        else if (code == 429) reason = "请求太频繁或被限流（429）：等一两分钟再试，或换更便宜的模型";
        else if (code >= 500 && code < 600) reason = StringFormatter.format(code, "服务商那边出错了（", "）：不是配置问题，稍后重试");
        else reason = "接口返回 HTTP " + code;
        return reason + tail;
    }

    /**
     * Returns only the items that pass every check, so the list can be shorter than requested or
     * empty; rejected items are dropped without a report.
     */
    public static List parseQuestions(int defaultDifficulty, String rawContent, String subject) {
        // Markdown fences are stripped and the text trimmed before parsing, because models often
        // wrap JSON in them despite the prompt.
        String content = StringUtils.trim(StringOps.removeAll(StringOps.removeAll(rawContent, "```json"), "```")).toString();
        JSONArray arr = null;
        try {
            JSONObject parsed = new JSONObject(content);
            arr = parsed.optJSONArray("questions");
        } catch (Throwable ignored) { }
        // Reached both when the text is not a JSON object and when the object has no "questions"
        // array.
        if (arr == null) {
            // 退而取文本中第一个 '[' 到最后一个 ']' 之间的数组
            int from = StringUtils.indexOf(content, '[', 6);
            int end = StringUtils.lastIndexOf(content, ']');
            // Requires an opening bracket before the last closing one; a failed array parse leaves
            // arr null and leads to the empty return.
            if (from >= 0 && end > from) {
                try { arr = new JSONArray(content.substring(from, end + 1)); }
                catch (Throwable ignored) { arr = null; }
            }
        }
        // Nothing parseable yields EmptyReadOnlyList.INSTANCE rather than null.
        if (arr == null) return EmptyReadOnlyList.INSTANCE;
        // When an array was found but every item fails validation, this ArrayList is returned
        // empty, a different object from the one in the nothing-parseable case.
        List<QuizQuestion> result = new ArrayList<>(arr.length());
        // idx counts accepted questions only, so id suffixes run 0, 1, 2 … without gaps even when
        // items are skipped.
        int idx = 0;
        for (int i = 0, n = arr.length(); i < n; i++) {
            JSONObject o = arr.optJSONObject(i);
            // Array entries that are not objects, such as strings or numbers, are skipped.
            if (o == null) continue;
            QuizQuestion q = null;
            String stem = StringUtils.trim(o.optString("stem")).toString();
            // Stem length after trimming must be 5 to 200 characters inclusive.
            if (stem.length() < 5 || stem.length() > 200) { q = null; } else {
                JSONArray optArr = o.optJSONArray("options");
                // Exactly four options are required; three or five reject the whole item.
                if (optArr == null || optArr.length() != 4) {
                    q = null;
                } else {
                    List<String> opts = new ArrayList<>(4);
                    boolean valid = true;
                    for (int j = 0; j < 4; j++) {
                        String v = StringUtils.trim(optArr.optString(j)).toString();
                        // Each trimmed option must be 1 to 60 characters; one bad option rejects
                        // the item.
                        if (v.length() == 0 || v.length() > 60) { valid = false; break; }
                        opts.add(v);
                    }
                    if (!valid) {
                        q = null;
                    } else {
                        // distinct
                        List<String> distinctOptions = CollectionUtils.distinct(opts);
                        // Duplicates are compared on trimmed text exactly, so ["3","3","4","5"]
                        // yields three distinct values and the item is rejected.
                        if (distinctOptions.size() != 4) {
                            q = null;
                        } else {
                            Object ansObj = o.opt("answer");
                            int ansIdx;
                            // The answer may arrive as an integer, another number or a numeric
                            // string; a non-integer number is truncated by intValue, so 2.7
                            // becomes 2.
                            if (ansObj instanceof Integer) ansIdx = (Integer) ansObj;
                            else if (ansObj instanceof Number) ansIdx = ((Number) ansObj).intValue();
                            else if (ansObj instanceof String) {
                                String s = StringUtils.trim((String) ansObj).toString();
                                Integer parsedIndex = NumberParsing.toIntOrNull(s);
                                ansIdx = parsedIndex == null ? -1 : parsedIndex;
                            } else ansIdx = -1;
                            // Only indices 0 to 3 are accepted, and an unparsable string or a
                            // missing answer becomes -1 and is rejected.
                            if (ansIdx < 0 || ansIdx >= 4) {
                                q = null;
                            } else {
                                String topic = StringUtils.trim(o.optString("topic")).toString();
                                // A missing or blank topic falls back to a fixed default label.
                                if (StringUtils.isBlank(topic)) topic = "复习";
                                // The item's difficulty, or defaultDifficulty when it is absent,
                                // is passed to coerceInRange with bounds 1 and 3.
                                int diff = AppIntegrityGuard.coerceInRange(o.optInt("difficulty", defaultDifficulty), 1, 3);
                                // Ids combine the subject, the last seven digits of
                                // System.nanoTime() read for this item, and idx; for example
                                // ai_english_ followed by those digits and _0.
                                q = new QuizQuestion("ai_" + subject + "_" + StringUtils.takeLast(String.valueOf(System.nanoTime()), 7) + "_" + idx,
                                    stem, opts, ansIdx, StringUtils.take(topic, 20), diff, "ai", subject, "ai", null, 512);
                            }
                        }
                    }
                }
            }
            if (q != null) { idx++; result.add(q); }
        }
        return result;
    }

    /**
     * Returns fourteen preset maps, nine in group cn, four in intl and one in local, each with the
     * same eleven keys; in every entry "model" equals the first element of "models", and exactly
     * four are marked recommended.
     */
    public static List buildProviderPresets() {
        // 预置服务商：分组 cn / intl / local，附接口地址、可选模型与填写提示
        return ListFactory.listOf(
            MapBuilder.build(
                new Pair("id", "moonshot"), new Pair("name", "月之暗面 Kimi"), new Pair("group", "cn"),
                new Pair("baseUrl", "https://api.moonshot.cn/v1"), new Pair("model", "kimi-k2"),
                new Pair("models", ListFactory.listOf("kimi-k2", "kimi-k2.5", "moonshot-v1-8k")),
                new Pair("keyHint", "platform.moonshot.cn 创建，sk- 开头"),
                new Pair("note", "中文理解强，出语文阅读理解类题目质量好"),
                new Pair("subjects", ListFactory.listOf("math", "chinese")),
                new Pair("strength", "中文语料厚，语文阅读理解与数学应用题都稳"), new Pair("recommended", true)),
            MapBuilder.build(
                new Pair("id", "dashscope"), new Pair("name", "阿里云百炼（通义千问）"), new Pair("group", "cn"),
                new Pair("baseUrl", "https://dashscope.aliyuncs.com/compatible-mode/v1"),
                new Pair("model", "qwen-plus"),
                new Pair("models", ListFactory.listOf("qwen-plus", "qwen-max", "qwen-turbo", "qwen3-max")),
                new Pair("keyHint", "百炼控制台创建，sk- 开头"),
                new Pair("note", "新用户有免费额度，qwen-turbo 便宜、qwen-max 质量更高"),
                new Pair("subjects", ListFactory.listOf("math", "chinese", "english")),
                new Pair("strength", "三科最均衡；qwen-max 算术稳、中文语料大"), new Pair("recommended", true)),
            MapBuilder.build(
                new Pair("id", "deepseek"), new Pair("name", "DeepSeek"), new Pair("group", "cn"),
                new Pair("baseUrl", "https://api.deepseek.com/v1"), new Pair("model", "deepseek-chat"),
                new Pair("models", ListFactory.listOf("deepseek-chat", "deepseek-reasoner")),
                new Pair("keyHint", "platform.deepseek.com 创建，sk- 开头"),
                new Pair("note", "价格低、中文稳，出题场景性价比最高"),
                new Pair("subjects", ListFactory.listOf("math", "chinese")),
                new Pair("strength", "数学推理最稳，reasoner 便宜；语文略弱于数学"), new Pair("recommended", true)),
            MapBuilder.build(
                new Pair("id", "zhipu"), new Pair("name", "智谱 GLM"), new Pair("group", "cn"),
                new Pair("baseUrl", "https://open.bigmodel.cn/api/paas/v4"),
                new Pair("model", "glm-4-flash"),
                new Pair("models", ListFactory.listOf("glm-4-flash", "glm-4.6")),
                new Pair("keyHint", "bigmodel.cn 控制台，形如 xxx.yyy"),
                new Pair("note", "glm-4-flash 有免费额度，适合先试水"),
                new Pair("subjects", ListFactory.listOf("math", "chinese")),
                new Pair("strength", "glm-4-flash 免费用；常识类语文题可以，古诗易编"), new Pair("recommended", false)),
            MapBuilder.build(
                new Pair("id", "doubao"), new Pair("name", "豆包（火山方舟）"), new Pair("group", "cn"),
                new Pair("baseUrl", "https://ark.cn-beijing.volces.com/api/v3"),
                new Pair("model", "doubao-seed-1-6-250615"),
                new Pair("models", DiagnosticsHelper.singletonList("doubao-seed-1-6-250615")),
                new Pair("keyHint", "火山方舟控制台的 API Key"),
                new Pair("note", "需先在方舟控制台开通模型，否则报模型不存在"),
                new Pair("subjects", ListFactory.listOf("chinese", "english")),
                new Pair("strength", "中文教育场景调过，语文和英语阅读题最自然"), new Pair("recommended", false)),
            MapBuilder.build(
                new Pair("id", "qianfan"), new Pair("name", "百度千帆（文心一言）"), new Pair("group", "cn"),
                new Pair("baseUrl", "https://qianfan.baidubce.com/v2"),
                new Pair("model", "ernie-4.0-turbo-8k"),
                new Pair("models", ListFactory.listOf("ernie-4.0-turbo-8k", "ernie-3.5-8k")),
                new Pair("keyHint", "填 bce-v3/ 开头的 Bearer Token，不是 API Key"),
                new Pair("note", "Token 最长 30 天过期，过期后要换新的"),
                new Pair("subjects", DiagnosticsHelper.singletonList("chinese")),
                new Pair("strength", "中文语料与教育积累深，语文/作文类最强项"), new Pair("recommended", false)),
            MapBuilder.build(
                new Pair("id", "hunyuan"), new Pair("name", "腾讯混元"), new Pair("group", "cn"),
                new Pair("baseUrl", "https://api.hunyuan.cloud.tencent.com/v1"),
                new Pair("model", "hunyuan-turbos-latest"),
                new Pair("models", ListFactory.listOf("hunyuan-turbos-latest", "hunyuan-lite")),
                new Pair("keyHint", "腾讯云 TokenHub 控制台创建"),
                new Pair("note", "默认并发较低，批量生成时可能限流"),
                new Pair("subjects", DiagnosticsHelper.singletonList("chinese")),
                new Pair("strength", "中文常识稳，语文可以；并发低不适合批量"), new Pair("recommended", false)),
            MapBuilder.build(
                new Pair("id", "spark"), new Pair("name", "讯飞星火"), new Pair("group", "cn"),
                new Pair("baseUrl", "https://spark-api-open.xf-yun.com/v1"),
                new Pair("model", "generalv3.5"),
                new Pair("models", ListFactory.listOf("generalv3.5", "4.0Ultra", "lite")),
                new Pair("keyHint", "填控制台的 APIPassword，不是 APIKey"),
                new Pair("note", "lite 版本免费；各版本额度分开计算"),
                new Pair("subjects", ListFactory.listOf("english", "chinese")),
                new Pair("strength", "英语语音与考试评测有积累，文本出题中等"), new Pair("recommended", false)),
            MapBuilder.build(
                new Pair("id", "minimax"), new Pair("name", "MiniMax"), new Pair("group", "cn"),
                new Pair("baseUrl", "https://api.minimaxi.com/v1"),
                new Pair("model", "MiniMax-M2"),
                new Pair("models", ListFactory.listOf("MiniMax-M2", "MiniMax-M2.5")),
                new Pair("keyHint", "平台「接口密钥」中创建"),
                new Pair("note", "国内站与国际站 Key 不互通，别拿错"),
                new Pair("subjects", DiagnosticsHelper.singletonList("chinese")),
                new Pair("strength", "中文表达与创作强，适合语文阅读与造句"), new Pair("recommended", false)),
            MapBuilder.build(
                new Pair("id", "siliconflow"), new Pair("name", "硅基流动 SiliconFlow"), new Pair("group", "intl"),
                new Pair("baseUrl", "https://api.siliconflow.cn/v1"),
                new Pair("model", "Qwen/Qwen2.5-72B-Instruct"),
                new Pair("models", ListFactory.listOf("Qwen/Qwen2.5-72B-Instruct", "deepseek-ai/DeepSeek-V3", "THUDM/GLM-4-9B-0414")),
                new Pair("keyHint", "cloud.siliconflow.cn 创建，sk- 开头"),
                new Pair("note", "一个 Key 用一百多个开源模型，注册送额度"),
                new Pair("subjects", ListFactory.listOf("math", "chinese", "english")),
                new Pair("strength", "一个 Key 试多种开源模型，适合横向对比"), new Pair("recommended", true)),
            MapBuilder.build(
                new Pair("id", "openrouter"), new Pair("name", "OpenRouter"), new Pair("group", "intl"),
                new Pair("baseUrl", "https://openrouter.ai/api/v1"),
                new Pair("model", "qwen/qwen3-coder:free"),
                new Pair("models", ListFactory.listOf("qwen/qwen3-coder:free", "google/gemma-4-31b-it:free", "openai/gpt-oss-120b:free")),
                new Pair("keyHint", "openrouter.ai 创建，sk-or- 开头"),
                new Pair("note", "带 :free 后缀的模型免费，但境内访问可能不稳"),
                new Pair("subjects", DiagnosticsHelper.singletonList("english")),
                new Pair("strength", "能用到 GPT / Gemini 系，英语最地道；境内不稳"), new Pair("recommended", false)),
            MapBuilder.build(
                new Pair("id", "gemini"), new Pair("name", "Google Gemini"), new Pair("group", "intl"),
                new Pair("baseUrl", "https://generativelanguage.googleapis.com/v1beta/openai/"),
                new Pair("model", "gemini-3.8-flash"), new Pair("models", DiagnosticsHelper.singletonList("gemini-3.8-flash")),
                new Pair("keyHint", "Google AI Studio 创建，AIza 开头"),
                new Pair("note", "有免费额度；境内需要能访问 Google"),
                new Pair("subjects", ListFactory.listOf("english", "math")),
                new Pair("strength", "英语母语级、数学推理强；需能访问 Google"), new Pair("recommended", false)),
            MapBuilder.build(
                new Pair("id", "groq"), new Pair("name", "Groq"), new Pair("group", "intl"),
                new Pair("baseUrl", "https://api.groq.com/openai/v1"),
                new Pair("model", "openai/gpt-oss-120b"), new Pair("models", DiagnosticsHelper.singletonList("openai/gpt-oss-120b")),
                new Pair("keyHint", "console.groq.com 创建，gsk_ 开头"),
                new Pair("note", "速度极快；境内访问可能不稳"),
                new Pair("subjects", DiagnosticsHelper.singletonList("english")),
                new Pair("strength", "速度极快，英语语法题够用；别用它出数学"), new Pair("recommended", false)),
            MapBuilder.build(
                new Pair("id", "ollama"), new Pair("name", "本地 Ollama（自己电脑）"), new Pair("group", "local"),
                new Pair("baseUrl", "http://127.0.0.1:11434/v1"),
                new Pair("model", "qwen2.5:7b"), new Pair("models", ListFactory.listOf("qwen2.5:7b", "qwen2.5:14b")),
                new Pair("keyHint", "本地不校验，随便填 local"),
                new Pair("note", "地址要改成电脑的局域网 IP（如 192.168.1.5），手机填 127.0.0.1 指的是手机自己"),
                new Pair("subjects", DiagnosticsHelper.singletonList("chinese")),
                new Pair("strength", "断网零成本；7b 只会语文常识，数学必算错"), new Pair("recommended", false)
            )
        );
    }

    /**
     * Performs one blocking POST and always disconnects in the finally block; a 2xx body that is
     * not valid JSON escapes as a JSONException to the caller.
     */
    public static Pair sendChatRequest(AiConfig config, JSONObject body) throws IOException, JSONException {
        // Trailing slashes are removed before the path is appended, so a base ending in "/v1/"
        // becomes ".../v1/chat/completions" rather than "//chat/completions".
        String base = StringUtils.trimEnd(config.baseUrl, '/');
        URL url = new URL(base + "/chat/completions");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("POST");
            // Twelve seconds to connect and seventy seconds to read.
            conn.setConnectTimeout(12000);
            conn.setReadTimeout(70000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The key is trimmed before use, so pasted spaces or newlines do not break the
            // Authorization header.
            conn.setRequestProperty("Authorization", "Bearer " + StringUtils.trim(config.apiKey).toString());
            conn.setRequestProperty("Accept", "application/json");

            try (OutputStream os = conn.getOutputStream()) {
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                os.write(bytes);
            }

            int code = conn.getResponseCode();
            // Non-2xx responses are read from the error stream, which may be null; the null case
            // is turned into an empty body below.
            InputStream stream = (code >= 200 && code < 300) ? conn.getInputStream() : conn.getErrorStream();
            String respBody;
            if (stream == null) respBody = "";
            else {
                try (BufferedReader r = new BufferedReader(
                        new InputStreamReader(stream, StandardCharsets.UTF_8), 8192)) {
                    respBody = IoUtils.readText(r);
                }
            }

            // Any status outside 200–299 returns failure with a described error, and the body is
            // not parsed as a chat reply.
            if (code < 200 || code >= 300) {
                return new Pair(Boolean.FALSE, describeHttpError(respBody, code));
            } else {
                // Only the first choice's message.content is used; missing choices, message or
                // content all reduce to an empty string.
                JSONObject root = new JSONObject(respBody);
                JSONArray choices = root.optJSONArray("choices");
                String content = "";
                if (choices != null) {
                    JSONObject c0 = choices.optJSONObject(0);
                    if (c0 != null) {
                        JSONObject message = c0.optJSONObject("message");
                        if (message != null) {
                            Object cObj = message.optString("content");
                            content = cObj == null ? "" : (String) cObj;
                        } else content = "";
                    } else content = "";
                } else content = "";
                // content 为空时退回 reasoning_content
                if (StringUtils.isBlank(content)) {
                    // When content is blank, the first choice is read again for reasoning_content,
                    // so replies that put their text only there still succeed.
                    JSONArray choices0 = root.optJSONArray("choices");
                    String fallback = "";
                    if (choices0 != null) {
                        JSONObject c0 = choices0.optJSONObject(0);
                        if (c0 != null) {
                            JSONObject message = c0.optJSONObject("message");
                            if (message != null) {
                                Object rc = message.optString("reasoning_content");
                                fallback = rc == null ? "" : (String) rc;
                            } else fallback = "";
                        } else fallback = "";
                    } else fallback = "";
                    if (!StringUtils.isBlank(fallback)) return new Pair(Boolean.TRUE, fallback);
                    // Success status with both fields blank is reported as a failure, so callers
                    // never receive an empty success text.
                    return new Pair(Boolean.FALSE, "接口返回成功但内容为空，可能被服务商的安全策略拦截了");
                }
                return new Pair(Boolean.TRUE, content);
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * A disabled config reports failure straight away on the caller's thread; otherwise the test
     * runs on the shared executor and does not touch the generating flag.
     */
    public static void testConnection(AiConfig config, AiTestTask task) {
        if (!config.isEnabled()) {
            task.report(Boolean.FALSE, "未启用或缺少 Key / 地址 / 模型名");
            return;
        }
        executor.execute(new TaskRunnable(0, config, task));
    }
}
