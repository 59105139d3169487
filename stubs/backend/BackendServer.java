// Stand-in for the app's backend, which can't be had: a small in-memory server (JDK HttpServer and
// Gson) on 127.0.0.1. The app reaches it through the JVM proxy settings (http.proxyHost/Port), so
// requests for the app's base URL (and kuaidi100's absolute URLs, see KuaidiService) arrive here
// with their paths. It answers the calls the app makes,
// in the envelope the app reads ({code, msg, result}), and keeps real state: accounts, the codes it
// issues (printed to this log, as no text message can leave this machine), sessions, money, free
// messages, points, referral codes and bonuses, sign-ins.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BackendServer {

    /** The code of a successful reply, the one BaseResponse.isOk() accepts. */
    static final String OK = "200";
    /** The request needs a session and has none, or one the server does not know. */
    static final String NO_SESSION = "403";
    /** Any refused request; msg says why. */
    static final String FAILED = "1";

    static final String HANDLE_REQUEST = "/front/handle/request";
    static final String PHONE_LOGIN = "/front/user/phoneLogin";

    /** A GET path, answered from its query parameters. */
    interface GetHandler {
        JsonElement handle(Map<String, String> query);
    }

    /** One "module&method" of the app's API. */
    interface Handler {
        JsonElement handle(Call call) throws ApiException;
    }

    /** A request as a handler sees it: its param object and the session's user (or null). */
    static final class Call {
        final JsonObject param;
        final Account user;

        Call(JsonObject param, Account user) {
            this.param = param;
            this.user = user;
        }

        /** The param under key as a string, null when absent or JSON null. */
        String string(String key) {
            JsonElement e = param.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    /** Refuses a request with a code other than OK and a message for the user. */
    static final class ApiException extends Exception {
        final String code;

        ApiException(String code, String message) {
            super(message);
            this.code = code;
        }

        static ApiException failed(String message) {
            return new ApiException(FAILED, message);
        }
    }

    private static final class Route {
        final boolean needsSession;
        final Handler handler;

        Route(boolean needsSession, Handler handler) {
            this.needsSession = needsSession;
            this.handler = handler;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    /** path, then "module&method" as the request names them, to the route. */
    private final Map<String, Map<String, Route>> routes = new HashMap<>();
    private final Map<String, GetHandler> gets = new HashMap<>();
    /** "module&method" whose next call is refused, as a busy server would (set by a test). */
    private final Set<String> failNext = new HashSet<>();

    /** session id to account id */
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<Integer, Account> accountsById = new LinkedHashMap<>();
    final Map<String, Account> accountsByPhone = new HashMap<>();
    private int lastAccountId = 100000;
    private int lastRecordId = 0;

    final UserService users = new UserService(this);
    public final SmsService sms = new SmsService(this);
    public final RecordService records = new RecordService(this, sms);
    final OcrService ocr = new OcrService(this);
    public final MoneyService money = new MoneyService(this);
    public final KuaidiService kuaidi = new KuaidiService(this);

    private BackendServer(HttpServer http) {
        this.http = http;
        users.install();
        sms.install();
        records.install();
        ocr.install();
        money.install(http);
        new RewardService(this).install();
        kuaidi.install();
    }

    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer server = new BackendServer(http);
        http.createContext("/", server::exchange);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Refuses the next call of moduleMethod, as a server too busy to answer. */
    public synchronized void failNext(String moduleMethod) {
        failNext.add(moduleMethod);
    }

    /** The last code issued for phone (it is printed to the log as well), or null. */
    public synchronized String lastCode(String phone) {
        return users.lastCode(phone);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer server = start(port);
        System.out.println(server.port());
        Thread.currentThread().join();
    }

    /** Serves moduleMethod on front/handle/request. */
    void on(String moduleMethod, boolean needsSession, Handler handler) {
        on(HANDLE_REQUEST, moduleMethod, needsSession, handler);
    }

    void on(String path, String moduleMethod, boolean needsSession, Handler handler) {
        routes.computeIfAbsent(path, p -> new HashMap<>()).put(moduleMethod, new Route(needsSession, handler));
    }

    void onGet(String path, GetHandler handler) {
        gets.put(path, handler);
    }

    int nextAccountId() {
        return ++lastAccountId;
    }

    /** Ids of the records the server keeps (bonuses, and later bills, messages, ...). */
    int nextRecordId() {
        return ++lastRecordId;
    }

    String newSession(Account account) {
        String sid = randomHex(16);
        sessions.put(sid, account.id);
        return sid;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            // A session travels as a path parameter: /front/handle/request;jsessionid=XYZ
            String rawPath = ex.getRequestURI().getRawPath();
            String path = rawPath;
            String sessionId = null;
            int semi = rawPath.indexOf(';');
            if (semi >= 0) {
                path = rawPath.substring(0, semi);
                for (String part : rawPath.substring(semi + 1).split(";")) {
                    if (part.startsWith("jsessionid=")) {
                        sessionId = part.substring("jsessionid=".length());
                    }
                }
            }
            GetHandler get = gets.get(path);
            if (get != null && "GET".equals(ex.getRequestMethod())) {
                System.out.println("GET " + path + " -> 200");
                send(ex, 200, gson.toJson(get.handle(query(ex.getRequestURI().getRawQuery()))));
                return;
            }
            Map<String, Route> table = routes.get(path);
            if (table == null || !"POST".equals(ex.getRequestMethod())) {
                System.out.println(ex.getRequestMethod() + " " + path + " -> 404");
                send(ex, 404, "{}");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            send(ex, 200, gson.toJson(dispatch(path, table, sessionId, body)));
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject dispatch(String path, Map<String, Route> table, String sessionId, String body) {
        String name = "?";
        try {
            JsonObject request;
            try {
                request = JsonParser.parseString(body).getAsJsonObject();
            } catch (JsonParseException | IllegalStateException e) {
                throw ApiException.failed("请求格式错误");
            }
            name = text(request, "module") + "&" + text(request, "method");
            Route route = table.get(name);
            if (route == null) {
                throw ApiException.failed("不支持的请求：" + name);
            }
            if (failNext.remove(name)) {
                throw ApiException.failed("服务器繁忙，请稍后再试");
            }
            Integer userId = sessionId == null ? null : sessions.get(sessionId);
            Account user = userId == null ? null : accountsById.get(userId);
            if (route.needsSession && user == null) {
                throw new ApiException(NO_SESSION, "登录已失效，请重新登录");
            }
            JsonElement param = request.get("param");
            JsonElement result = route.handler.handle(new Call(
                    param != null && param.isJsonObject() ? param.getAsJsonObject() : new JsonObject(), user));
            System.out.println(path + " " + name + " -> " + OK);
            return reply(OK, "成功", result == null ? new JsonObject() : result);
        } catch (ApiException e) {
            System.out.println(path + " " + name + " -> " + e.code + " " + e.getMessage());
            return reply(e.code, e.getMessage(), new JsonObject());
        } catch (RuntimeException e) {
            System.out.println(path + " " + name + " -> " + FAILED + " " + e);
            return reply(FAILED, "请求参数错误", new JsonObject());
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject reply(String code, String msg, JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        reply.add("result", result);
        return reply;
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
