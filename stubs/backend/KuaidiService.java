// Part of the stand-in for the servers the app reaches (see BackendServer): kuaidi100's two GET
// paths, /query (a package's state and trace) and /autonumber/autoComNum (which company a
// tracking number belongs to). The company is recognised by the number forms that the companies
// of the app's companies.json print; the trace is what couriers scanned (scan(...)), newest first.
// A package nobody scanned gets kuaidi100's "no result" reply.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class KuaidiService {

    /** Company code, then the whole-number form of its tracking numbers. */
    private static final String[][] NUMBER_FORMS = {
            {"shunfeng", "SF\\d{12,13}"},
            {"jd", "JD[0-9A-Z]{11,16}"},
            {"jtexpress", "JT\\d{13}"},
            {"yuantong", "YT\\d{13}"},
            {"debangkuaidi", "DPK\\d{12}"},
            {"youshuwuliu", "UC\\d{12}"},
            {"ems", "E[A-Z]\\d{9}CN|1\\d{12}"},
            {"youzhengguonei", "[CLRV][A-Z]\\d{9}CN|9\\d{12}"},
            {"shentong", "77\\d{11}"},
            {"zhongtong", "7\\d{11}|7\\d{13}"},
            {"yunda", "(31|43|46)\\d{11}"},
            {"huitongkuaidi", "5\\d{13}"},
            {"tiantian", "(6\\d|88)\\d{10}"},
            {"zhaijisong", "\\d{10}"},
    };

    /** kuaidi100's state codes: 0 in transit, 1 collected, 2 problem, 3 signed, ... */
    private static final String SIGNED = "3";

    private static final class Tracked {
        String state;
        /** Steps as kuaidi100 gives them, newest first. */
        final List<JsonObject> trace = new ArrayList<>();
    }

    private final BackendServer server;
    /** "company number" to the package's state and trace. */
    private final Map<String, Tracked> packages = new HashMap<>();

    KuaidiService(BackendServer server) {
        this.server = server;
    }

    void install() {
        server.onGet("/autonumber/autoComNum", this::recognize);
        server.onGet("/query", this::query);
    }

    /**
     * A courier's scan of a package: a new newest step of its trace, and the package's state
     * (kuaidi100's codes) from now on.
     */
    public synchronized void scan(String company, String number, String state, String context) {
        Tracked tracked = packages.computeIfAbsent(company + " " + number, k -> new Tracked());
        String now = LocalDateTime.now().format(UserService.TIME);
        JsonObject step = new JsonObject();
        step.addProperty("time", now);
        step.addProperty("ftime", now);
        step.addProperty("context", context);
        step.addProperty("location", "");
        tracked.trace.add(0, step);
        tracked.state = state;
    }

    /** Every company whose number form the text has, as kuaidi100's "auto" list. */
    private static List<String> companiesOf(String number) {
        List<String> companies = new ArrayList<>();
        String text = number == null ? "" : number.trim().toUpperCase();
        for (String[] form : NUMBER_FORMS) {
            if (Pattern.matches(form[1], text)) {
                companies.add(form[0]);
            }
        }
        return companies;
    }

    private synchronized JsonElement recognize(Map<String, String> query) {
        String number = query.get("text");
        JsonArray auto = new JsonArray();
        for (String company : companiesOf(number)) {
            JsonObject candidate = new JsonObject();
            candidate.addProperty("comCode", company);
            auto.add(candidate);
        }
        JsonObject result = new JsonObject();
        result.addProperty("comCode", "");
        result.addProperty("num", number);
        result.add("auto", auto);
        return result;
    }

    private synchronized JsonElement query(Map<String, String> query) {
        String company = query.get("type");
        String number = query.get("postid");
        Tracked tracked = packages.get(company + " " + number);
        JsonObject result = new JsonObject();
        if (tracked == null) {
            result.addProperty("message", "快递公司参数异常：单号不存在或者已经过期");
            result.addProperty("nu", "");
            result.addProperty("ischeck", "0");
            result.addProperty("condition", "");
            result.addProperty("com", "");
            result.addProperty("status", "201");
            result.addProperty("state", "0");
            result.add("data", new JsonArray());
            return result;
        }
        JsonArray data = new JsonArray();
        for (JsonObject step : tracked.trace) {
            data.add(step.deepCopy());
        }
        result.addProperty("message", "ok");
        result.addProperty("nu", number);
        result.addProperty("ischeck", SIGNED.equals(tracked.state) ? "1" : "0");
        result.addProperty("condition", "F00");
        result.addProperty("com", company);
        result.addProperty("status", "200");
        result.addProperty("state", tracked.state);
        result.add("data", data);
        return result;
    }
}
