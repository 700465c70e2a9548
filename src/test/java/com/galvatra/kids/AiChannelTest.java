/*
 * Runs the AI method-channel calls (aiPresets, setAi, testAi, refillPool, clearPool) against a
 * loopback HttpServer that acts as a chat-completions endpoint. The handler records each JSON body
 * and a "method URI Authorization" line. It answers with the current content as the first choice's
 * message, or with a 400 error when rejectMaxTokens is set and the body carries max_tokens. Tests
 * change content and rejectMaxTokens between calls to steer the next reply, and they inspect the
 * recorded requests afterwards.
 */
package com.galvatra.kids;

import static com.galvatra.kids.ChannelTestSupport.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AI settings and calls, against an OpenAI-compatible chat endpoint on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AiChannelTest {
    private HttpServer server;
    /**
     * The server handles requests on its own threads while the test thread reads these lists, so
     * copy-on-write lists are used.
     */
    private final List<JSONObject> bodies = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test thread writes these fields and the server thread reads them.
     */
    private volatile String content = "可用";
    private volatile boolean rejectMaxTokens;

    @Before
    public void startServer() throws Exception {
        server = serve(exchange -> {
            try {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                bodies.add(body);
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + exchange.getRequestHeaders().getFirst("Authorization"));
                // The reply is rejected only while the flag is on and the body carries max_tokens,
                // so a retry without that field succeeds.
                boolean reject = rejectMaxTokens && body.has("max_tokens");
                byte[] reply = (reject ? "{\"error\":{\"message\":\"Unsupported parameter: max_tokens\"}}"
                        : new JSONObject().put("choices", new JSONArray().put(new JSONObject().put("message",
                                new JSONObject().put("content", content)))).toString()).getBytes(StandardCharsets.UTF_8);
                // The exact byte length is sent as the content length before the body is written
                // and the exchange is closed.
                exchange.sendResponseHeaders(reject ? 400 : 200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            } catch (org.json.JSONException e) {
                // HttpHandler.handle may throw only IOException, so a JSON parse failure is
                // wrapped in one.
                throw new java.io.IOException(e);
            }
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Map<String, Object> enableAi(ChannelHarness h) {
        // The spaces around the URL, model and key and the trailing newline on the key are there
        // to show that setAi trims them: the state shows "m1" and the header shows "Bearer
        // sk-test".
        return h.ok("setAi", Map.of("enabled", true, "baseUrl", " " + base(server) + "/v1/ ",
                "model", " m1 ", "apiKey", " sk-test \n", "forMath", false));
    }

    @Test
    public void presetsSettingsAndConnectionTest() throws Exception {
        ChannelHarness h = new ChannelHarness();
        List<Map<String, Object>> presets = h.ok("aiPresets", null);
        // There are 14 presets, and the first has the id "moonshot".
        assertEquals(List.of(14, "moonshot"), List.of(presets.size(), presets.get(0).get("id")));

        // Not enabled yet: answered at once, without a request.
        assertEquals(Map.of("ok", false, "message", "未启用或缺少 Key / 地址 / 模型名"), h.call("testAi", null).value);

        Map<String, Object> state = enableAi(h);
        assertEquals(List.of(base(server) + "/v1/", "m1", true), List.of(state.get("aiBaseUrl"), state.get("aiModel"), state.get("aiHasKey")));
        assertEquals(Map.of("ok", true, "message", "连接成功：可用"), h.call("testAi", null).value);
        // "/v1/" joined with "chat/completions" gives this path with no doubled slash, and the
        // trimmed key is sent as a Bearer token.
        assertEquals(List.of("POST /v1/chat/completions Bearer sk-test"), requests);
        // A connection test asks for a short answer with max_tokens 24; the prompt is the first
        // message.
        assertEquals(List.of("m1", 24, "只回复两个字：可用"), List.of(bodies.get(0).get("model"), bodies.get(0).get("max_tokens"),
                bodies.get(0).getJSONArray("messages").getJSONObject(0).get("content")));

        // A service that rejects max_tokens gets the same request once more without it.
        rejectMaxTokens = true;
        assertEquals(true, h.call("testAi", null).get("ok"));
        // Three bodies: the first test call, then the rejected attempt with max_tokens, then the
        // retry that left it out.
        assertEquals(3, bodies.size());
        assertFalse(bodies.get(2).has("max_tokens"));
    }

    @Test
    public void refillAddsParsedQuestionsAndClearEmptiesThePool() throws Exception {
        ChannelHarness h = new ChannelHarness();
        enableAi(h);
        h.ok("clearPool", null);
        // The reply is wrapped in a fenced json block. The second answer is a padded string, and
        // the third question has two options that are equal once trimmed; "added" is 2, so that
        // third question is dropped while the padded answer is accepted.
        content = "```json\n{\"questions\":["
                + "{\"stem\":\"“春眠不觉晓”的下一句是？\",\"options\":[\"处处闻啼鸟\",\"夜来风雨声\",\"花落知多少\",\"床前明月光\"],\"answer\":0},"
                + "{\"stem\":\"“画”字共有几画？\",\"options\":[\"6\",\"7\",\"8\",\"9\"],\"answer\":\" 2 \"},"
                + "{\"stem\":\"选项重复的一道题目\",\"options\":[\"甲\",\"甲 \",\"丙\",\"丁\"],\"answer\":1}]}\n```";
        // A count of 99 is asked for, yet the prompt asks for 30, so the count is capped.
        ChannelHarness.Reply refill = h.call("refillPool", Map.of("subject", "chinese", "count", 99));
        assertEquals(List.of(true, 2, "已生成 2 题，入题池 2 题"), List.of(refill.get("ok"), refill.get("added"), refill.get("message")));
        Map<String, Object> state = refill.get("state");
        assertEquals(2, ((Map<?, ?>) state.get("pool")).get("chinese"));
        assertTrue(bodies.get(0).getJSONArray("messages").getJSONObject(0).getString("content").contains("请出 30 道"));

        // Math stays with the built-in templates unless forMath is on: no request is made.
        ChannelHarness.Reply math = h.call("refillPool", Map.of("subject", "math"));
        assertEquals(List.of(false, 0, "数学走内置模板，不消耗 AI 额度"), List.of(math.get("ok"), math.get("added"), math.get("message")));
        // No request was made for math, so only the Chinese refill body is recorded.
        assertEquals(1, bodies.size());

        // After clearPool, the pool in the returned state has a total of 0.
        assertEquals(0, ((Map<?, ?>) h.<Map<String, Object>>ok("clearPool", null).get("pool")).get("total"));
    }
}
