// Part of the stand-in for the app's backend (see BackendServer): sending. smsService&sendSmsAffirm
// prices a draft (its phones, content and serial position) from the user's price per message and
// free messages, names the invalid phones and the arrears, and keeps the priced order under a send
// id; smsService&sendSmsCreateSession sends that order: it charges the free messages and the money
// (MoneyService keeps the expense record) and creates one record with its conversation per phone.
// No text message can leave this machine: the records stay waiting to be received.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SmsService {

    /** The longest text one message carries; a longer one goes in parts of PART_LENGTH. */
    static final int SINGLE_LENGTH = 70;
    static final int PART_LENGTH = 67;
    /** The signature the platform adds to every message, in characters. */
    static final int SIGNATURE_LENGTH = 6;
    /** What goes before the pick-up code in the text. */
    static final String CODE_LABEL = "取货码";
    /** SmsRecord.smsStatus of a message not yet received. */
    static final int WAITING = 0;

    /** A priced draft, kept until it is sent. */
    private static final class Order {
        final int uid;
        final List<JsonObject> phones = new ArrayList<>();
        final List<String> errorPhones = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        int total;

        Order(int uid) {
            this.uid = uid;
        }
    }

    private final BackendServer server;
    private final Map<String, Order> orders = new HashMap<>();
    /** Sent records per user id, oldest first, as the app's SmsRecord JSON. */
    final Map<Integer, List<JsonObject>> records = new HashMap<>();
    /** The conversation of each record (by record id), as the app's SmsSession JSON. */
    final Map<Integer, JsonArray> conversations = new HashMap<>();

    SmsService(BackendServer server) {
        this.server = server;
    }

    void install() {
        server.on("smsService&sendSmsAffirm", true, this::affirm);
        server.on("smsService&sendSmsCreateSession", true, this::createSession);
    }

    /** The text sent to one phone: the content with the code at the serial position. */
    static String text(String content, String code, int serialPosition) {
        if (code == null || code.isEmpty()) {
            return content;
        }
        int at = serialPosition < 0 || serialPosition > content.length() ? content.length() : serialPosition;
        return content.substring(0, at) + CODE_LABEL + code + content.substring(at);
    }

    /** How many messages a text takes with the signature. */
    static int parts(String text) {
        int length = text.length() + SIGNATURE_LENGTH;
        return length <= SINGLE_LENGTH ? 1 : (length + PART_LENGTH - 1) / PART_LENGTH;
    }

    private JsonElement affirm(BackendServer.Call call) throws BackendServer.ApiException {
        String content = call.string("content");
        JsonElement list = call.param.get("list");
        if (content == null || content.trim().isEmpty()) {
            throw BackendServer.ApiException.failed("短信内容不能为空");
        }
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            throw BackendServer.ApiException.failed("没有待发送的号码");
        }
        int serialPosition = call.param.has("serialPosition") ? call.param.get("serialPosition").getAsInt() : -1;
        Order order = new Order(call.user.id);
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject phone = e.getAsJsonObject();
            String mobile = string(phone, "mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                order.errorPhones.add(mobile);
                continue;
            }
            String text = text(content, string(phone, "code"), serialPosition);
            order.phones.add(phone);
            order.texts.add(text);
            order.total += parts(text);
        }
        String sendId = server.randomHex(8);
        orders.put(sendId, order);
        JsonObject result = price(call.user, order);
        result.addProperty("sendId", sendId);
        JsonArray errors = new JsonArray();
        order.errorPhones.forEach(errors::add);
        result.add("errorPhones", errors);
        return result;
    }

    /** The order's price at the user's price, free messages and balance now. */
    private static JsonObject price(Account user, Order order) {
        int free = Math.min(user.smsFree, order.total);
        int feeCount = order.total - free;
        BigDecimal amount = user.smsPrice.multiply(BigDecimal.valueOf(feeCount)).setScale(2, RoundingMode.HALF_UP);
        JsonObject o = new JsonObject();
        o.addProperty("price", user.smsPrice);
        o.addProperty("balance", user.money);
        o.addProperty("total", order.total);
        o.addProperty("freeCount", user.smsFree);
        o.addProperty("freeCurrent", free);
        o.addProperty("feeCount", feeCount);
        o.addProperty("amount", amount);
        boolean arrears = amount.compareTo(user.money) > 0;
        o.addProperty("arrearage", arrears ? 1 : 0);
        o.addProperty("arrearageAmount", arrears ? amount.subtract(user.money) : BigDecimal.ZERO);
        return o;
    }

    private JsonElement createSession(BackendServer.Call call) throws BackendServer.ApiException {
        Account user = call.user;
        Order order = orders.get(call.string("sendId"));
        if (order == null || order.uid != user.id) {
            throw BackendServer.ApiException.failed("订单不存在");
        }
        if (!order.errorPhones.isEmpty()) {
            throw BackendServer.ApiException.failed("请剔除非法号码后再发送");
        }
        // priced again: the balance or the free messages may have changed since
        JsonObject price = price(user, order);
        if (price.get("arrearage").getAsInt() == 1) {
            throw BackendServer.ApiException.failed("余额不足");
        }
        orders.remove(call.string("sendId"));
        BigDecimal amount = price.get("amount").getAsBigDecimal();
        if (amount.signum() > 0) {
            server.money.spend(user, amount, "短信发送");
        }
        user.smsFree -= price.get("freeCurrent").getAsInt();
        String now = LocalDateTime.now().format(UserService.TIME);
        List<JsonObject> sent = records.computeIfAbsent(user.id, id -> new ArrayList<>());
        for (int i = 0; i < order.phones.size(); i++) {
            JsonObject phone = order.phones.get(i);
            int id = server.nextRecordId();
            JsonObject record = new JsonObject();
            record.addProperty("id", id);
            record.addProperty("mobile", string(phone, "mobile"));
            record.addProperty("code", string(phone, "code"));
            record.addProperty("courierNo", string(phone, "courierNo"));
            record.addProperty("titel", order.texts.get(i));
            record.addProperty("content", order.texts.get(i));
            record.addProperty("contentType", 0);
            record.addProperty("smsStatus", WAITING);
            record.addProperty("failCause", "");
            record.addProperty("unread", 0);
            record.addProperty("pickStatus", 0);
            record.addProperty("pickTime", "");
            record.addProperty("imageUrl", "");
            record.addProperty("ctime", now);
            sent.add(record);
            JsonObject message = new JsonObject();
            message.addProperty("type", 0);
            message.addProperty("content", order.texts.get(i));
            message.addProperty("status", WAITING);
            message.addProperty("failCause", "");
            message.addProperty("mobiles", string(phone, "mobile"));
            message.addProperty("ctime", now);
            JsonArray conversation = new JsonArray();
            conversation.add(message);
            conversations.put(id, conversation);
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", order.phones.size());
        return result;
    }

    /** The records sent by the user of this phone, oldest first. */
    public List<JsonObject> sent(String phone) {
        synchronized (server) {
            Account user = server.accountsByPhone.get(phone);
            return new ArrayList<>(user == null ? new ArrayList<>() : records.getOrDefault(user.id, new ArrayList<>()));
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
