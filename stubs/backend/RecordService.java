// Part of the stand-in for the app's backend (see BackendServer): the sent records that
// smsService&sendSmsCreateSession keeps (SmsService.records, SmsService.conversations). Pages of
// them, newest first, with today's counters (querySmsSession); the five search modes
// (queryUserSession); pick states (smsSessionPick); waybill photos (smsSessionUploadWaybill); the
// conversation of one record (querySmsRecordBySession) and replies in it (sendSmsInSession), which
// cost a message like any send. What no carrier can tell this machine comes from its host by
// report(...) (a delivery report) and customerReply(...) (a recipient's answer).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class RecordService {

    /** SmsRecord.smsStatus: 0 waiting to be received, 1 received, 2 failed, 3 unknown. */
    static final int RECEIVED = 1;
    static final int FAILED_STATUS = 2;
    static final int UNKNOWN = 3;
    /** The status filter of records a recipient has answered. */
    static final int REPLIED = 4;
    /** SmsSession.type and SmsRecord.contentType of the courier's own messages. */
    static final int MINE = 0;
    static final int CUSTOMER = 1;
    /** Search modes (queryModel): phone's last four digits, pick-up code, whole phone, waybill's
     * last four characters, words of the message. */
    static final String BY_PHONE_TAIL = "0";
    static final String BY_CODE = "1";
    static final String BY_PHONE = "2";
    static final String BY_WAYBILL_TAIL = "3";
    static final String BY_CONTENT = "4";

    private final BackendServer server;
    private final SmsService sms;

    RecordService(BackendServer server, SmsService sms) {
        this.server = server;
        this.sms = sms;
    }

    void install() {
        server.on("smsService&querySmsSession", true, this::page);
        server.on("smsService&queryUserSession", true, this::search);
        server.on("smsService&smsSessionPick", true, this::pick);
        server.on("smsService&smsSessionUploadWaybill", true, this::waybill);
        server.on("smsService&querySmsRecordBySession", true, this::conversation);
        server.on("smsService&sendSmsInSession", true, this::sendInSession);
    }

    /** The carrier's report on a record: its new smsStatus and, for a failure, the cause. */
    public void report(int recordId, int smsStatus, String failCause) {
        synchronized (server) {
            JsonObject record = find(recordId);
            record.addProperty("smsStatus", smsStatus);
            record.addProperty("failCause", failCause);
            JsonArray conversation = sms.conversations.get(recordId);
            JsonObject first = conversation.get(0).getAsJsonObject();
            first.addProperty("status", smsStatus);
            first.addProperty("failCause", failCause);
        }
    }

    /** A recipient answers a record: the answer joins its conversation, unread. */
    public void customerReply(int recordId, String content) {
        synchronized (server) {
            JsonObject record = find(recordId);
            sms.conversations.get(recordId).add(message(CUSTOMER, content, RECEIVED, string(record, "mobile")));
            record.addProperty("content", content);
            record.addProperty("contentType", CUSTOMER);
            record.addProperty("unread", record.get("unread").getAsInt() + 1);
        }
    }

    /** Ids of the records sent by the user of this phone, oldest first. */
    public List<Integer> ids(String phone) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject record : sms.sent(phone)) {
            ids.add(record.get("id").getAsInt());
        }
        return ids;
    }

    private JsonElement page(BackendServer.Call call) {
        int page = Math.max(1, call.param.get("page").getAsInt());
        int pageSize = call.param.get("pageSize").getAsInt();
        int status = call.param.get("smsStatus").getAsInt();
        String begin = call.string("timeBegin");
        String end = call.string("timeEnd");
        List<JsonObject> found = newestFirst(call.user, record ->
                (status < 0 || (status == REPLIED ? replied(record) : record.get("smsStatus").getAsInt() == status))
                        && (begin == null || begin.isEmpty() || string(record, "ctime").compareTo(begin) >= 0)
                        && (end == null || end.isEmpty() || string(record, "ctime").compareTo(end) <= 0));
        JsonObject result = list(found.subList(Math.min(found.size(), (page - 1) * pageSize),
                Math.min(found.size(), page * pageSize)), found.size());
        result.add("todayStatistics", today(call.user));
        return result;
    }

    /** Today's records: all, waiting, received, failed, unknown, answered. */
    private JsonObject today(Account user) {
        String today = LocalDate.now().toString();
        int[] counts = new int[4];
        int total = 0;
        int replies = 0;
        for (JsonObject record : newestFirst(user, record -> string(record, "ctime").startsWith(today))) {
            total++;
            counts[record.get("smsStatus").getAsInt()]++;
            if (replied(record)) {
                replies++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalCount", total);
        o.addProperty("sending", counts[SmsService.WAITING]);
        o.addProperty("success", counts[RECEIVED]);
        o.addProperty("fail", counts[FAILED_STATUS]);
        o.addProperty("unknown", counts[UNKNOWN]);
        o.addProperty("reply", replies);
        return o;
    }

    private JsonElement search(BackendServer.Call call) throws BackendServer.ApiException {
        String mode = call.string("queryModel");
        String text = call.string("queryStr");
        if (text == null || text.trim().isEmpty()) {
            throw BackendServer.ApiException.failed("请输入查询内容");
        }
        String query = text.trim();
        if ((BY_PHONE_TAIL.equals(mode) || BY_WAYBILL_TAIL.equals(mode)) && query.length() != 4) {
            throw BackendServer.ApiException.failed("请输入4位");
        }
        Predicate<JsonObject> match;
        if (BY_PHONE_TAIL.equals(mode)) {
            match = record -> string(record, "mobile").endsWith(query);
        } else if (BY_CODE.equals(mode)) {
            match = record -> query.equals(string(record, "code"));
        } else if (BY_PHONE.equals(mode)) {
            match = record -> query.equals(string(record, "mobile"));
        } else if (BY_WAYBILL_TAIL.equals(mode)) {
            match = record -> string(record, "courierNo") != null && string(record, "courierNo").endsWith(query);
        } else if (BY_CONTENT.equals(mode)) {
            match = record -> string(record, "titel").contains(query) || string(record, "content").contains(query);
        } else {
            throw BackendServer.ApiException.failed("不支持的查询方式");
        }
        List<JsonObject> found = newestFirst(call.user, match);
        return list(found, found.size());
    }

    private JsonElement pick(BackendServer.Call call) throws BackendServer.ApiException {
        JsonObject record = own(call, call.param.get("").getAsInt());
        int pickStatus = call.param.get("pickStatus").getAsInt();
        if (pickStatus < 0 || pickStatus > 2) {
            throw BackendServer.ApiException.failed("取件状态错误");
        }
        record.addProperty("pickStatus", pickStatus);
        record.addProperty("pickTime", pickStatus == 0 ? "" : LocalDateTime.now().format(UserService.TIME));
        return record.deepCopy();
    }

    private JsonElement waybill(BackendServer.Call call) throws BackendServer.ApiException {
        JsonObject record = own(call, call.param.get("").getAsInt());
        String imageUrl = call.string("imageUrl");
        if (imageUrl == null || imageUrl.isEmpty()) {
            throw BackendServer.ApiException.failed("请先上传运单照片");
        }
        record.addProperty("imageUrl", imageUrl);
        return record.deepCopy();
    }

    private JsonElement conversation(BackendServer.Call call) throws BackendServer.ApiException {
        int id = call.param.get("").getAsInt();
        JsonObject record = own(call, id);
        record.addProperty("unread", 0);
        JsonArray messages = sms.conversations.get(id);
        JsonObject result = new JsonObject();
        result.add("list", messages.deepCopy());
        result.addProperty("total", messages.size());
        return result;
    }

    /** A reply in a record's conversation, priced like a send: free messages first, then money. */
    private JsonElement sendInSession(BackendServer.Call call) throws BackendServer.ApiException {
        int id = call.param.get("sessionId").getAsInt();
        JsonObject record = own(call, id);
        String content = call.string("content");
        if (content == null || content.trim().isEmpty()) {
            throw BackendServer.ApiException.failed("短信内容不能为空");
        }
        Account user = call.user;
        int parts = SmsService.parts(content);
        int free = Math.min(user.smsFree, parts);
        BigDecimal amount = user.smsPrice.multiply(BigDecimal.valueOf(parts - free)).setScale(2, RoundingMode.HALF_UP);
        if (amount.signum() > 0) {
            server.money.spend(user, amount, "短信回复");
        }
        user.smsFree -= free;
        sms.conversations.get(id).add(message(MINE, content, SmsService.WAITING, string(record, "mobile")));
        record.addProperty("content", content);
        record.addProperty("contentType", MINE);
        JsonObject result = new JsonObject();
        result.addProperty("count", parts);
        return result;
    }

    private JsonObject own(BackendServer.Call call, int id) throws BackendServer.ApiException {
        for (JsonObject record : sms.records.getOrDefault(call.user.id, new ArrayList<>())) {
            if (record.get("id").getAsInt() == id) {
                return record;
            }
        }
        throw BackendServer.ApiException.failed("记录不存在");
    }

    private JsonObject find(int id) {
        for (List<JsonObject> records : sms.records.values()) {
            for (JsonObject record : records) {
                if (record.get("id").getAsInt() == id) {
                    return record;
                }
            }
        }
        throw new IllegalArgumentException("no record " + id);
    }

    /** The user's records that match, newest first (records are kept oldest first). */
    private List<JsonObject> newestFirst(Account user, Predicate<JsonObject> match) {
        List<JsonObject> found = new ArrayList<>();
        List<JsonObject> records = sms.records.getOrDefault(user.id, new ArrayList<>());
        for (int i = records.size() - 1; i >= 0; i--) {
            if (match.test(records.get(i))) {
                found.add(records.get(i));
            }
        }
        return found;
    }

    private boolean replied(JsonObject record) {
        for (JsonElement message : sms.conversations.get(record.get("id").getAsInt())) {
            if (message.getAsJsonObject().get("type").getAsInt() == CUSTOMER) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject list(List<JsonObject> records, int total) {
        JsonArray list = new JsonArray();
        for (JsonObject record : records) {
            list.add(record.deepCopy());
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("total", total);
        return result;
    }

    private static JsonObject message(int type, String content, int status, String mobile) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("content", content);
        message.addProperty("status", status);
        message.addProperty("failCause", "");
        message.addProperty("mobiles", mobile);
        message.addProperty("ctime", LocalDateTime.now().format(UserService.TIME));
        return message;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
