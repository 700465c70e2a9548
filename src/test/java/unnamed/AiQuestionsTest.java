/*
 * Tests AI question generation and the AI connection check against a local HttpServer on a free
 * loopback port. handle records each request's JSON body, path and Authorization header in lists
 * that are safe to share between threads. It then replies with whatever the swappable answer field
 * returns, so each test sets answer before it makes a call. setAi points the app at this server,
 * refill asks for questions, and pool copies the static QuizPool; the pool is emptied in setUp so
 * every count starts from zero. busyWhileGenerating holds one request inside the handler to check
 * that a second refill is refused while the first is still running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvatra.kids.ChannelHarness;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AI questions against an OpenAI-compatible chat endpoint served on a loopback port (issue 5, job 3). */
@RunWith(RobolectricTestRunner.class)
public class AiQuestionsTest {
    /** What the stand-in answers: an HTTP code and a body. */
    interface Answer {
        /**
         * Returns a two-element array: the HTTP status as an Integer and a body whose string form
         * is sent. The prompt is the content of the request's first message.
         */
        Object[] answer(JSONObject body, String prompt) throws Exception;
    }

    private HttpServer server;
    /**
     * volatile because the test thread writes it while the server's pool threads read it.
     */
    private volatile Answer answer;
    /**
     * The three lists are appended in step for each request, so entries at the same index belong
     * to the same request; CopyOnWriteArrayList lets handler threads append while the test thread
     * reads.
     */
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private final List<String> paths = new CopyOnWriteArrayList<>();
    private final List<String> auths = new CopyOnWriteArrayList<>();
    private ChannelHarness h;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port, which setAi reads back from getAddress; a backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // With its own thread pool, a handler that blocks, as in busyWhileGenerating, does not
        // hold up the server's dispatch thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        h = new ChannelHarness();
        // QuizPool is static, so questions left by an earlier test would otherwise still count.
        h.ok("clearPool", null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        Object[] reply;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            // A body that is not a JSON object throws here and becomes a 500 reply, the same as an
            // answer that throws.
            JSONObject body = new JSONObject(buf.toString("UTF-8"));
            requests.add(body);
            paths.add(ex.getRequestURI().getPath());
            auths.add(ex.getRequestHeaders().getFirst("Authorization"));
            reply = answer.answer(body, body.getJSONArray("messages").getJSONObject(0).getString("content"));
        } catch (Exception e) {
            // Exceptions from parsing or from the answer become a 500 reply whose body is the
            // exception text. A failed assertion inside an answer is an Error, not an Exception,
            // so it is not caught here.
            reply = new Object[] {500, String.valueOf(e)};
        }
        // String.valueOf turns a JSONObject body into JSON text. The length sent is the UTF-8 byte
        // count, which differs from the character count for Chinese text.
        byte[] bytes = String.valueOf(reply[1]).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders((Integer) reply[0], bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Builds a 200 reply shaped like a chat completion, with the text at
     * choices[0].message.content.
     */
    private static Object[] content(String text) throws Exception {
        JSONObject message = new JSONObject().put("role", "assistant").put("content", text);
        return new Object[] {200, new JSONObject().put("choices", new JSONArray().put(new JSONObject().put("message", message)))};
    }

    private static Object[] error(int code, String message) throws Exception {
        // Builds an error reply with the text at error.message, which the app quotes back in its
        // user-facing message.
        return new Object[] {code, new JSONObject().put("error", new JSONObject().put("message", message))};
    }

    private void setAi(boolean enabled, boolean forMath) {
        Map<String, Object> args = new HashMap<>();
        args.put("enabled", enabled);
        // The trailing slash in /v1/ still leads to requests at /v1/chat/completions, and the
        // padded key arrives as Bearer k-123, so it is trimmed.
        args.put("baseUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/");
        args.put("model", "test-model");
        args.put("apiKey", " k-123 ");
        args.put("forMath", forMath);
        h.ok("setAi", args);
    }

    private Map<String, Object> refill(String subject, int count) {
        Map<String, Object> args = new HashMap<>();
        args.put("subject", subject);
        args.put("count", count);
        return h.ok("refillPool", args);
    }

    private static List<QuizQuestion> pool() {
        // Copies the list under QuizPool.lock so it is never read while pool code is changing it.
        synchronized (QuizPool.lock) {
            return new ArrayList<>(QuizPool.pool);
        }
    }

    @Test
    public void connectionTest() throws Exception {
        // With AI disabled the check fails at once, and no request reaches the server.
        setAi(false, false);
        Map<String, Object> r = h.ok("testAi", null);
        assertEquals(false, r.get("ok"));
        assertEquals("未启用或缺少 Key / 地址 / 模型名", r.get("message"));
        assertTrue(requests.isEmpty());

        setAi(true, false);
        // The leading spaces and the trailing newline are trimmed before the reply text is put
        // into the success message.
        answer = (body, prompt) -> content("  可用\n");
        r = h.ok("testAi", null);
        assertEquals(true, r.get("ok"));
        assertEquals("连接成功：可用", r.get("message"));
        JSONObject sent = requests.get(0);
        assertEquals("/v1/chat/completions", paths.get(0));
        assertEquals("Bearer k-123", auths.get(0));
        assertEquals("test-model", sent.getString("model"));
        assertEquals("只回复两个字：可用", sent.getJSONArray("messages").getJSONObject(0).getString("content"));
        // The connection check asks for at most 24 tokens and turns streaming off.
        assertEquals(24, sent.getInt("max_tokens"));
        assertFalse(sent.getBoolean("stream"));

        answer = (body, prompt) -> error(401, "invalid api key");
        r = h.ok("testAi", null);
        assertEquals(false, r.get("ok"));
        // A 401 gives a message about the key, followed by the provider's own error.message.
        assertEquals("Key 无效（401）：检查是否复制完整、是否用了别家的 Key。服务商原文：invalid api key", r.get("message"));

        // A provider that rejects max_tokens is asked once more without it.
        requests.clear();
        // This answer returns 400 only while max_tokens is present, so success proves the retry
        // left it out. requests was cleared just before, so the two attempts are at indexes 0 and
        // 1.
        answer = (body, prompt) -> body.has("max_tokens") ? error(400, "Unsupported parameter: max_tokens") : content("可用");
        r = h.ok("testAi", null);
        assertEquals("连接成功：可用", r.get("message"));
        assertEquals(2, requests.size());
        assertFalse(requests.get(1).has("max_tokens"));

        // Blank content falls back to reasoning_content; both blank is a failure.
        answer = (body, prompt) -> new Object[] {200, "{\"choices\":[{\"message\":{\"content\":\"\",\"reasoning_content\":\"可用\"}}]}"};
        assertEquals("连接成功：可用", h.<Map<String, Object>>ok("testAi", null).get("message"));
        // A blank content with no reasoning_content counts as an empty reply.
        answer = (body, prompt) -> content(" ");
        r = h.ok("testAi", null);
        assertEquals(false, r.get("ok"));
        assertEquals("接口返回成功但内容为空，可能被服务商的安全策略拦截了", r.get("message"));
    }

    @Test
    public void generationFillsThePoolAndSkipsBadItems() throws Exception {
        setAi(true, false);
        answer = (body, prompt) -> {
            // The regex reads the subject and the requested count from the prompt, and the answer
            // returns that many good items followed by five bad ones.
            Matcher m = Pattern.compile("你是中国小学\\d+年级(语文|英语|数学)老师。请出 (\\d+) 道").matcher(prompt);
            assertTrue(prompt, m.find());
            JSONArray items = new JSONArray();
            for (int i = 0; i < Integer.parseInt(m.group(2)); i++) {
                items.put(new JSONObject().put("stem", m.group(1) + "好题第 " + i + " 题")
                        .put("options", new JSONArray().put("甲" + i).put("乙").put("丙").put("丁"))
                        .put("answer", i == 0 ? (Object) " 2 " : (Object) (i % 4)).put("topic", "单词").put("difficulty", 9));
            }
            JSONArray four = new JSONArray().put("a").put("b").put("c").put("d");
            // Every item from here on must be rejected: a two-character stem, three options,
            // options that match once trimmed, answer 4 with only four options, and a letter as
            // the answer.
            items.put(new JSONObject().put("stem", "短题").put("options", four).put("answer", 0));
            items.put(new JSONObject().put("stem", "只有三个选项的题").put("options", new JSONArray().put("a").put("b").put("c")).put("answer", 0));
            items.put(new JSONObject().put("stem", "选项重复的一道题").put("options", new JSONArray().put("a").put(" a ").put("c").put("d")).put("answer", 0));
            items.put(new JSONObject().put("stem", "答案越界的一道题").put("options", four).put("answer", 4));
            items.put(new JSONObject().put("stem", "答案不是数字的题").put("options", four).put("answer", "B"));
            // The JSON is wrapped in a json code fence, so it has to be taken out of the fence
            // before it is parsed.
            return content("```json\n" + new JSONObject().put("questions", items) + "\n```");
        };
        Map<String, Object> r = refill("english", 3);
        assertEquals(true, r.get("ok"));
        // Eight items came back but only the three good ones are added.
        assertEquals(3, r.get("added"));
        assertEquals("已生成 3 题，入题池 3 题", r.get("message"));
        assertEquals(3, ((Map<?, ?>) ((Map<?, ?>) r.get("state")).get("pool")).get("english"));
        assertEquals(0.7, requests.get(0).getDouble("temperature"), 1e-9);

        List<QuizQuestion> pool = pool();
        assertEquals(3, pool.size());
        for (int i = 0; i < 3; i++) {
            QuizQuestion q = pool.get(i);
            assertEquals("英语好题第 " + i + " 题", q.stem);
            assertEquals(List.of("甲" + i, "乙", "丙", "丁"), q.options);
            assertEquals(i == 0 ? 2 : i, q.answerIndex);
            assertEquals("english", q.subjectTag);
            // The reply's difficulty of 9 is stored as 3.
            assertEquals(3, q.difficulty);
            // Ids have the form ai_<subject>_<seven digits>_<index within the batch>.
            assertTrue(q.id, q.id.matches("ai_english_\\d{7}_" + i));
        }
    }

    @Test
    public void mathIsRewordedWithNumbersKept() throws Exception {
        setAi(true, false);
        // With forMath off, a math refill is refused and no request is sent.
        Map<String, Object> r = refill("math", 6);
        assertEquals(false, r.get("ok"));
        assertEquals("数学走内置模板，不消耗 AI 额度", r.get("message"));
        assertTrue(requests.isEmpty());

        setAi(true, true);
        Map<Integer, String> asked = new HashMap<>();
        answer = (body, prompt) -> {
            // The prompt lists one numbered stem per line; the (?m) regex reads each index and
            // stem back, one line at a time.
            assertTrue(prompt.startsWith("你是小学老师，负责把现成的数学题**换个说法**"));
            Matcher m = Pattern.compile("(?m)^(\\d+)\\. 题干：(.*)$").matcher(prompt);
            JSONArray items = new JSONArray();
            while (m.find()) {
                int i = Integer.parseInt(m.group(1));
                asked.put(i, m.group(2));
                // 0: reworded, numbers kept; 1: an extra number; 2: gives the answer away.
                String stem = i % 3 == 0 ? "小明问：" + m.group(2) : i % 3 == 1 ? m.group(2) + "再加 1" : "小明问：" + m.group(2) + "答案是";
                // Even indexes come back as numbers and odd ones as strings, so the app has to
                // accept both forms for i.
                items.put(new JSONObject().put("i", i % 2 == 0 ? (Object) i : (Object) String.valueOf(i)).put("stem", stem));
            }
            return content(new JSONObject().put("items", items).toString());
        };
        r = refill("math", 6);
        assertEquals(true, r.get("ok"));
        assertEquals(6, r.get("added"));
        // Only indexes 0 and 3 keep exactly the original numbers without giving the answer away,
        // so 2 of the 6 are reworded and the rest keep their template stems.
        assertEquals("入题池 6 题（AI 改写 2 题）", r.get("message"));
        List<QuizQuestion> pool = pool();
        assertEquals(6, pool.size());
        for (int i = 0; i < 6; i++) {
            QuizQuestion q = pool.get(i);
            assertEquals("math", q.subjectTag);
            assertEquals(i % 3 == 0 ? "小明问：" + asked.get(i) : asked.get(i), q.stem);
            // A reworded question gets an id ending in rw; the others do not.
            assertEquals(i % 3 == 0, q.id.endsWith("rw"));
            // Every question, reworded or not, still has four distinct options.
            assertEquals(4, q.options.stream().distinct().count());
        }

        // When the AI call fails, the template questions go into the pool as they are.
        h.ok("clearPool", null);
        answer = (body, prompt) -> error(500, "down");
        // When the AI call fails, the refill still adds the 4 template questions but reports ok as
        // false.
        r = refill("math", 4);
        assertEquals(false, r.get("ok"));
        assertEquals(4, r.get("added"));
        assertTrue((String) r.get("message"), ((String) r.get("message")).startsWith("AI 改写失败，已按原题入题池 4 题：服务商那边出错了（500）"));
        for (QuizQuestion q : pool()) {
            assertFalse(q.id.endsWith("rw"));
        }
    }

    @Test
    public void providerPresets() {
        List<Map<String, Object>> presets = h.ok("aiPresets", null);
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> p : presets) {
            ids.add((String) p.get("id"));
            // Each preset's model must be the first entry in its models list; the preset id is
            // used as the failure message.
            assertEquals(p.get("id").toString(), ((List<?>) p.get("models")).get(0), p.get("model"));
            assertTrue(List.of("cn", "intl", "local").contains(p.get("group")));
            assertTrue(((String) p.get("baseUrl")).startsWith("http"));
            assertFalse(((List<?>) p.get("subjects")).isEmpty());
        }
        // The presets must come in exactly this order, fourteen in all.
        assertEquals(List.of("moonshot", "dashscope", "deepseek", "zhipu", "doubao", "qianfan", "hunyuan", "spark",
                "minimax", "siliconflow", "openrouter", "gemini", "groq", "ollama"), ids);
        // Index 13 is the last preset; its base address is a plain-http loopback address and its
        // group is local.
        Map<String, Object> ollama = presets.get(13);
        assertEquals("http://127.0.0.1:11434/v1", ollama.get("baseUrl"));
        assertEquals("local", ollama.get("group"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void busyWhileGenerating() throws Exception {
        setAi(true, false);
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The answer signals that the request has arrived, then holds its reply until it is
        // released, which keeps generation busy. The 20-second waits stop a broken run from
        // hanging forever.
        answer = (body, prompt) -> {
            asked.countDown();
            release.await(20, TimeUnit.SECONDS);
            return error(503, "overloaded");
        };
        Map<String, Object> args = new HashMap<>();
        args.put("subject", "chinese");
        ChannelHarness.Reply first;
        try {
            // send does not wait for the reply, so first stays pending, with kind null, while the
            // handler is held.
            first = h.send("refillPool", args);
            assertTrue(asked.await(20, TimeUnit.SECONDS));
            assertNull(first.kind);
            assertEquals(true, h.<Map<String, Object>>ok("getState", null).get("aiBusy"));
            // A second refill, even for another subject, is refused while the first is running;
            // the final request count of 1 shows it sent nothing.
            Map<String, Object> second = refill("english", 5);
            assertEquals(false, second.get("ok"));
            assertEquals("正在生成中，请稍候", second.get("message"));
        } finally {
            // Released in finally so the handler thread is not left waiting if an assert above
            // fails.
            release.countDown();
        }
        // Idles the main looper every 10 ms, for about 20 seconds at most, until the first reply
        // has been delivered and has a kind.
        for (int i = 0; first.kind == null && i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Map<String, Object> r = (Map<String, Object>) first.value;
        assertEquals(false, r.get("ok"));
        assertEquals("服务商那边出错了（503）：不是配置问题，稍后重试。服务商原文：overloaded", r.get("message"));
        assertEquals(false, ((Map<?, ?>) r.get("state")).get("aiBusy"));
        // The static generating flag is cleared after a failure, so later refills are not blocked.
        assertEquals(false, AiQuestionGenerator.generating.get());
        assertEquals(1, requests.size());
    }
}
