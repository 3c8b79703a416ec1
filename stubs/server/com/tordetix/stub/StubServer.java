package com.tordetix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend server. It answers the app's URLs (NetworkUrl) from its own
 * state: accounts with their tokens, profiles, lottery logs and points, favourite lessons, test
 * scores and consultations, and the uploaded files. It answers login, sign-up and the profile
 * itself; LessonRoutes, ConsulationRoutes, UploadRoutes, TagHospitalRoutes and MineRoutes answer
 * the rest, on the same state, and LessonRoutes and MineRoutes also keep the comments and replies,
 * reports, suggestions and read marks. Its fixed data (lottery actions, system messages, lessons,
 * the carousel, materials, questions, tags and their relations, experts, hospitals) comes from
 * server-data.json. Uploaded files are served back by GET at their path. The tests start it in-process on a free
 * port; main starts it by itself, on the port given or 8080.
 */
public class StubServer {

    /**
     * One signed-up phone: its password, current token, profile, lottery log, favourite lesson
     * ids, test scores by lesson id and consultations by lesson id.
     */
    public static class Account {
        final String password;
        String token;
        public String lastLogin;
        public final JsonObject user = new JsonObject();
        public final JsonArray lotteries = new JsonArray();
        public long totalScore;
        final Set<Long> favors = new LinkedHashSet<>();
        final Map<Long, Long> scores = new HashMap<>();
        final Map<Long, JsonObject> consulations = new LinkedHashMap<>();

        Account(String password) {
            this.password = password;
        }
    }

    interface Handler {
        JsonObject handle(Map<String, String> params);
    }

    /** A request that needs the signed-in account of its token. */
    interface UserHandler {
        JsonObject handle(Account account, Map<String, String> params);
    }

    final JsonObject data;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    /** Uploaded files by path. */
    final Map<String, byte[]> files = new HashMap<>();
    /** "http://" and the Host the current request was sent to. */
    String base;
    final LessonRoutes lessons;
    final ConsulationRoutes consulations;
    private HttpServer http;
    private int port;

    public StubServer() {
        InputStream in = StubServer.class.getResourceAsStream("/server-data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();

        routes.put("/zsmm/user/login", this::login);
        routes.put("/zsmm/user/loginWithToken", this::loginWithToken);
        routes.put("/zsmm/user/modify", this::modifyUser);
        routes.put("/zsmm/lottery/add", this::addLottery);
        routes.put("/zsmm/lottery/total", this::totalLottery);
        lessons = new LessonRoutes(this);
        consulations = new ConsulationRoutes(this);
        new UploadRoutes(this);
        new TagHospitalRoutes(this);
        new MineRoutes(this);
    }

    void route(String path, UserHandler handler) {
        routes.put(path, p -> {
            Account account = tokens.get(p.get("token"));
            return account == null ? fail("请先登录") : handler.handle(account, p);
        });
    }

    /** Listens on the port (0: a free one) and returns it. A restart keeps the state. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        this.port = http.getAddress().getPort();
        return this.port;
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized Account account(String phone) {
        return accounts.get(phone);
    }

    /** The reports kept, oldest first. */
    public synchronized JsonArray accusations() {
        return lessons.accusations;
    }

    /** The suggestions users sent, oldest first. */
    public synchronized JsonArray suggestions() {
        return lessons.suggestions;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
        if (text.startsWith("{")) {
            // A JSON body (the complaint screen's comment) gives its fields as the form does.
            JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(e -> params.put(e.getKey(), e.getValue().getAsString()));
        } else {
            parseForm(text, params);
        }

        String path = exchange.getRequestURI().getPath();
        Handler handler = routes.get(path);
        byte[] answer;
        int status = 200;
        String type = "application/json;charset=UTF-8";
        synchronized (this) {
            answer = files.get(path);
            if (answer != null) {
                type = "image/" + path.substring(path.lastIndexOf('.') + 1);
            } else if (handler == null) {
                status = 404;
                answer = fail("not found").toString().getBytes(StandardCharsets.UTF_8);
            } else {
                base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                JsonObject result;
                try {
                    result = handler.handle(params);
                } catch (NumberFormatException e) {
                    result = fail("参数错误");
                }
                answer = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    /** A success answer carrying data. */
    static JsonObject ok(JsonElement data) {
        JsonObject answer = ok();
        answer.add("data", data);
        return answer;
    }

    static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("message", message);
        return answer;
    }

    /** The signed-in answer: token, profile and the login before this one. */
    private static JsonObject session(Account account) {
        JsonObject answer = ok();
        answer.addProperty("token", account.token);
        answer.add("user", account.user);
        String now = now();
        answer.addProperty("lastLogin", account.lastLogin == null ? now : account.lastLogin);
        account.lastLogin = now;
        return answer;
    }

    /** A phone's first login signs it up; later ones must give its password. */
    private JsonObject login(Map<String, String> p) {
        String phone = p.get("phone");
        String password = p.get("password");
        if (phone == null || phone.isEmpty() || password == null || password.isEmpty()) {
            return fail("请输入手机号和密码");
        }
        Account account = accounts.get(phone);
        if (account == null) {
            account = new Account(password);
            account.user.addProperty("regId", String.valueOf(accounts.size() + 1));
            account.user.addProperty("nickName", "");
            account.user.addProperty("state", 0);
            account.user.addProperty("hospitalId", 0); // none chosen yet
            accounts.put(phone, account);
        } else if (!account.password.equals(password)) {
            return fail("密码错误");
        }
        tokens.remove(account.token);
        account.token = UUID.randomUUID().toString();
        tokens.put(account.token, account);
        return session(account);
    }

    private JsonObject loginWithToken(Map<String, String> p) {
        Account account = tokens.get(p.get("token"));
        return account == null ? fail("登录已失效，请重新登录") : session(account);
    }

    private static final String[] TEXT_FIELDS = {"nickName", "birthday", "img"};
    private static final String[] NUMBER_FIELDS = {"state", "babyGendar", "regType", "hospitalId"};

    private JsonObject modifyUser(Map<String, String> p) {
        Account account = tokens.get(p.get("token"));
        if (account == null) {
            return fail("请先登录");
        }
        for (String field : TEXT_FIELDS) {
            if (p.containsKey(field)) {
                account.user.addProperty(field, p.get(field));
            }
        }
        try {
            for (String field : NUMBER_FIELDS) {
                if (p.containsKey(field)) {
                    account.user.addProperty(field, Long.parseLong(p.get(field)));
                }
            }
        } catch (NumberFormatException e) {
            return fail("参数错误");
        }
        JsonObject answer = ok();
        answer.add("user", account.user);
        return answer;
    }

    JsonObject findById(String list, String id) {
        for (JsonElement item : data.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** Page pageNumber (from 1) of pageSize (default 10) items, as data, with totalCount. */
    static JsonObject page(List<JsonObject> items, Map<String, String> p) {
        int size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
        int from = Math.max(0, (Integer.parseInt(p.getOrDefault("pageNumber", "1")) - 1) * size);
        JsonArray data = new JsonArray();
        items.stream().skip(from).limit(size).forEach(data::add);
        JsonObject answer = ok(data);
        answer.addProperty("totalCount", items.size());
        return answer;
    }

    /** Logs the action for the user and adds its reward to the user's total. */
    private JsonObject addLottery(Map<String, String> p) {
        Account account = tokens.get(p.get("token"));
        if (account == null) {
            return fail("请先登录");
        }
        JsonObject action = findById("lotteryActions", p.get("actionId"));
        if (action == null) {
            return fail("没有这个积分项");
        }
        JsonObject log = new JsonObject();
        log.addProperty("id", account.lotteries.size() + 1);
        log.addProperty("actionId", action.get("id").getAsLong());
        log.addProperty("score", action.get("reward").getAsLong());
        log.addProperty("createTime", now());
        account.lotteries.add(log);
        account.totalScore += action.get("reward").getAsLong();
        return ok(log);
    }

    private JsonObject totalLottery(Map<String, String> p) {
        Account account = tokens.get(p.get("token"));
        if (account == null) {
            return fail("请先登录");
        }
        JsonObject answer = ok();
        answer.addProperty("totalScore", account.totalScore);
        return answer;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server listening on http://localhost:" + port);
    }
}
