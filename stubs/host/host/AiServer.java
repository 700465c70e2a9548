package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for an OpenAI-compatible chat provider (the app's ai_base_url): POST
 * {@code <base>/chat/completions} on a loopback port. It reads the prompt it is sent and answers the
 * app's three prompts: the connection test, question generation (as many questions as asked, in
 * the subject asked) and math rewording (each listed stem reworded, numbers kept).
 */
final class AiServer {
    private static final Pattern GENERATE = Pattern.compile("你是中国小学(\\d+)年级(语文|英语|数学)老师。请出 (\\d+) 道");
    private static final Pattern DIFFICULTY = Pattern.compile("\"difficulty\":(\\d)");
    private static final Pattern REWORD_LINE = Pattern.compile("(?m)^(\\d+)\\. 题干：(.*)$");
    private static final String[][] ANTONYMS = {{"大", "小"}, {"多", "少"}, {"高", "矮"}, {"长", "短"}, {"快", "慢"},
            {"黑", "白"}, {"冷", "热"}, {"前", "后"}, {"上", "下"}, {"开", "关"}, {"左", "右"}, {"远", "近"}};
    private static final String[][] WORDS = {{"apple", "苹果"}, {"book", "书"}, {"cat", "猫"}, {"dog", "狗"},
            {"teacher", "老师"}, {"school", "学校"}, {"water", "水"}, {"bird", "鸟"}, {"tree", "树"},
            {"window", "窗户"}, {"library", "图书馆"}, {"bike", "自行车"}};
    private static final Random RANDOM = new Random();
    private static int serial;

    /** Starts the server and returns its base URL for the app's setAi. */
    static String start() throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 16);
        } catch (IOException e) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 16);
        }
        server.createContext("/", AiServer::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        String reply;
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/chat/completions")) {
                code = 404;
                reply = error("Not found");
            } else if (auth == null || auth.replaceFirst("^Bearer", "").isBlank()) {
                code = 401;
                reply = error("Invalid API key");
            } else {
                JSONArray messages = request.getJSONArray("messages");
                String prompt = messages.getJSONObject(messages.length() - 1).getString("content");
                JSONObject message = new JSONObject().put("role", "assistant").put("content", answer(prompt));
                reply = new JSONObject().put("id", "chatcmpl-standin").put("object", "chat.completion")
                        .put("model", request.optString("model"))
                        .put("choices", new JSONArray().put(new JSONObject().put("index", 0).put("message", message)
                                .put("finish_reason", "stop"))).toString();
            }
        } catch (Exception e) {
            code = 400;
            reply = error("Bad request: " + e.getMessage());
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String error(String message) {
        return "{\"error\":{\"message\":" + JSONObject.quote(message) + "}}";
    }

    static synchronized String answer(String prompt) throws Exception {
        if (prompt.contains("只回复两个字：可用")) {
            return "可用";
        }
        Matcher generate = GENERATE.matcher(prompt);
        if (generate.find()) {
            int grade = Integer.parseInt(generate.group(1));
            int count = Integer.parseInt(generate.group(3));
            Matcher difficulty = DIFFICULTY.matcher(prompt);
            int level = difficulty.find() ? Integer.parseInt(difficulty.group(1)) : 2;
            JSONArray questions = new JSONArray();
            for (int i = 0; i < count; i++) {
                questions.put(question(generate.group(2), grade, level));
            }
            return new JSONObject().put("questions", questions).toString();
        }
        if (prompt.contains("负责把现成的数学题")) {
            JSONArray items = new JSONArray();
            Matcher line = REWORD_LINE.matcher(prompt);
            while (line.find()) {
                items.put(new JSONObject().put("i", Integer.parseInt(line.group(1)))
                        .put("stem", "小明在做作业时遇到这道题：" + line.group(2).trim()));
            }
            return new JSONObject().put("items", items).toString();
        }
        return "收到";
    }

    private static JSONObject question(String subject, int grade, int level) throws Exception {
        int n = ++serial;
        String stem;
        String topic;
        String correct;
        List<String> wrong = new ArrayList<>();
        if (subject.equals("数学")) {
            int a = 10 + RANDOM.nextInt(10 * grade + 40);
            int b = 2 + RANDOM.nextInt(9 * level + 9);
            boolean add = n % 2 == 1 || a < b;
            int result = add ? a + b : a - b;
            stem = "第 " + n + " 题：" + a + (add ? " + " : " - ") + b + " 等于多少？";
            topic = add ? "加法" : "减法";
            correct = String.valueOf(result);
            for (int delta : new int[]{1, -1, 10}) {
                wrong.add(String.valueOf(result + delta));
            }
        } else if (subject.equals("语文")) {
            String[] pair = ANTONYMS[RANDOM.nextInt(ANTONYMS.length)];
            stem = "第 " + n + " 题：「" + pair[0] + "」的反义词是哪个字？";
            topic = "反义词";
            correct = pair[1];
            for (String[] other : shuffled(ANTONYMS)) {
                if (wrong.size() < 3 && other != pair) {
                    wrong.add(other[1]);
                }
            }
        } else {
            String[] word = WORDS[RANDOM.nextInt(WORDS.length)];
            stem = "第 " + n + " 题：“" + word[0] + "” 的中文意思是？";
            topic = "单词";
            correct = word[1];
            for (String[] other : shuffled(WORDS)) {
                if (wrong.size() < 3 && other != word) {
                    wrong.add(other[1]);
                }
            }
        }
        int answer = RANDOM.nextInt(4);
        wrong.add(answer, correct);
        return new JSONObject().put("stem", stem).put("options", new JSONArray(wrong)).put("answer", answer)
                .put("topic", topic).put("difficulty", level);
    }

    private static List<String[]> shuffled(String[][] items) {
        List<String[]> list = new ArrayList<>(List.of(items));
        Collections.shuffle(list, RANDOM);
        return list;
    }
}
