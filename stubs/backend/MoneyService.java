// Part of the stand-in for the app's backend (see BackendServer): money. Recharge orders (payService),
// which stay unpaid, as no pay service can be reached from this machine: only paid(recordId), a
// test's own call, settles one; the money records the bill list pages through (moneyService); the
// recharge promotions (activityService&queryPayActivity); and uploads (front/file/uploadByBase64),
// kept in memory and served back by GET at the address the upload returns.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MoneyService {

    static final String UPLOAD = "/front/file/uploadByBase64";
    /** Where uploads are served back; the app's requests for any host reach this server. */
    static final String FILES = "/files/";
    static final String FILE_HOST = "https://app.example";
    /** The app id the app registers with the WeChat SDK. */
    static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    static final int WAY_ALIPAY = 1;
    static final int WAY_WECHAT = 2;
    /** Record status, as the recharge screen polls it: 0 waiting for payment, 1 paid, 2 failed. */
    static final int UNPAID = 0;
    static final int PAID = 1;
    /** Bill.way: 1 income, -1 expense, 0 neither (an order not paid). */
    static final int INCOME = 1;
    static final int EXPENSE = -1;

    /** Recharge promotions, ascending: paying at least conditionMin yuan adds amount yuan. */
    static final String[][] PROMOTIONS = {{"50", "5"}, {"100", "15"}, {"200", "40"}};
    static final String PROMOTION_NOTES = "邀请好友注册并绑定邀请码，双方各得" + UserService.REFERRAL_FREE_MESSAGES + "条免费短信";

    private static final class MoneyRecord {
        final int id;
        final int uid;
        int way;
        String wayDesc;
        final BigDecimal amount;
        BigDecimal balance;
        final String ctime;
        int status;
        int payWay;

        MoneyRecord(int id, int uid, BigDecimal amount) {
            this.id = id;
            this.uid = uid;
            this.amount = amount;
            this.ctime = LocalDateTime.now().format(UserService.TIME);
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("recordId", id);
            o.addProperty("way", way);
            o.addProperty("wayDesc", wayDesc);
            o.addProperty("amount", amount);
            o.addProperty("balance", balance);
            o.addProperty("ctime", ctime);
            o.addProperty("status", status);
            // The recharge screen checks for the key "" before it reads the status.
            o.addProperty("", status);
            return o;
        }
    }

    private static final class StoredFile {
        final String type;
        final byte[] bytes;

        StoredFile(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final BackendServer server;
    /** All money records, oldest first. */
    private final List<MoneyRecord> records = new ArrayList<>();
    private final Map<String, StoredFile> files = new HashMap<>();

    MoneyService(BackendServer server) {
        this.server = server;
    }

    void install(HttpServer http) {
        server.on("moneyService&queryMoneyRecord", true, this::queryMoneyRecord);
        server.on("moneyService&queryMoneyRecordById", true, this::queryMoneyRecordById);
        server.on("payService&userPay", true, this::userPay);
        server.on("activityService&queryPayActivity", true, call -> payActivity());
        // The upload names neither module nor method.
        server.on(UPLOAD, "&", true, this::upload);
        http.createContext(FILES, this::serveFile);
    }

    /** The promotion award for a recharge of amount yuan: that of the highest tier it reaches. */
    static BigDecimal award(BigDecimal amount) {
        BigDecimal award = BigDecimal.ZERO;
        for (String[] tier : PROMOTIONS) {
            if (amount.compareTo(new BigDecimal(tier[0])) >= 0) {
                award = new BigDecimal(tier[1]);
            }
        }
        return award;
    }

    /** Id of the user's newest recharge order, or null. */
    public Integer lastOrder(String phone) {
        synchronized (server) {
            Account user = server.accountsByPhone.get(phone);
            for (int i = records.size() - 1; i >= 0; i--) {
                MoneyRecord r = records.get(i);
                if (user != null && r.uid == user.id && r.payWay != 0) {
                    return r.id;
                }
            }
            return null;
        }
    }

    /** Status of a record (UNPAID, PAID). */
    public int status(int recordId) {
        synchronized (server) {
            return find(recordId).status;
        }
    }

    /**
     * Settles an unpaid recharge order as the pay service's notice would: the money and the
     * promotion's award go to the user, each with its income record.
     */
    public void paid(int recordId) {
        synchronized (server) {
            MoneyRecord order = find(recordId);
            if (order == null || order.payWay == 0 || order.status != UNPAID) {
                throw new IllegalStateException("no unpaid order " + recordId);
            }
            Account user = server.accountsById.get(order.uid);
            user.money = user.money.add(order.amount);
            order.status = PAID;
            order.way = INCOME;
            order.wayDesc = payName(order.payWay) + "充值";
            order.balance = user.money;
            BigDecimal award = award(order.amount);
            if (award.signum() > 0) {
                user.money = user.money.add(award);
                MoneyRecord bonus = add(user, award, INCOME, "充值赠送");
                bonus.status = PAID;
            }
        }
    }

    /**
     * Takes amount yuan from the user's balance for a paid send and keeps its expense record.
     * Refused when the balance is short.
     */
    JsonObject spend(Account user, BigDecimal amount, String desc) throws BackendServer.ApiException {
        if (user.money.compareTo(amount) < 0) {
            throw BackendServer.ApiException.failed("余额不足，请先充值");
        }
        user.money = user.money.subtract(amount);
        MoneyRecord record = add(user, amount, EXPENSE, desc);
        record.status = PAID;
        return record.toJson();
    }

    private MoneyRecord add(Account user, BigDecimal amount, int way, String desc) {
        MoneyRecord record = new MoneyRecord(server.nextRecordId(), user.id, amount);
        record.way = way;
        record.wayDesc = desc;
        record.balance = user.money;
        records.add(record);
        return record;
    }

    private MoneyRecord find(int id) {
        for (MoneyRecord r : records) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    private static String payName(int payWay) {
        return payWay == WAY_ALIPAY ? "支付宝" : "微信";
    }

    private JsonElement queryMoneyRecord(BackendServer.Call call) {
        int page = Math.max(1, call.param.get("page").getAsInt());
        int pageSize = Math.max(1, call.param.get("pageSize").getAsInt());
        int way = call.param.has("way") ? call.param.get("way").getAsInt() : 0;
        List<MoneyRecord> mine = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            MoneyRecord r = records.get(i);
            if (r.uid == call.user.id && (way == 0 || r.way == way)) {
                mine.add(r);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(mine.size(), page * pageSize); i++) {
            list.add(mine.get(i).toJson());
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("total", mine.size());
        return result;
    }

    private JsonElement queryMoneyRecordById(BackendServer.Call call) throws BackendServer.ApiException {
        MoneyRecord record = find(call.param.get("recordId").getAsInt());
        if (record == null || record.uid != call.user.id) {
            throw BackendServer.ApiException.failed("记录不存在");
        }
        return record.toJson();
    }

    private JsonElement userPay(BackendServer.Call call) throws BackendServer.ApiException {
        BigDecimal amount = new BigDecimal(call.string("amount")).setScale(2, RoundingMode.HALF_UP);
        int payWay = call.param.get("way").getAsInt();
        if (amount.signum() <= 0) {
            throw BackendServer.ApiException.failed("充值金额最小不能低于0.01元");
        }
        if (payWay != WAY_ALIPAY && payWay != WAY_WECHAT) {
            throw BackendServer.ApiException.failed("不支持的支付方式");
        }
        MoneyRecord order = add(call.user, amount, 0, payName(payWay) + "充值（未支付）");
        order.payWay = payWay;
        order.status = UNPAID;
        String subject = "短信充值" + amount.toPlainString() + "元";
        JsonObject result = new JsonObject();
        result.addProperty("recordId", order.id);
        if (payWay == WAY_ALIPAY) {
            String info = "out_trade_no=" + order.id + "&total_amount=" + amount.toPlainString()
                    + "&subject=" + subject;
            result.addProperty("aliPayInfo", info + "&sign=" + server.randomHex(16));
        } else {
            JsonObject wechat = new JsonObject();
            wechat.addProperty("appid", WECHAT_APP_ID);
            wechat.addProperty("partnerid", "1000" + call.user.id);
            wechat.addProperty("prepayid", "wx" + server.randomHex(14));
            wechat.addProperty("noncestr", server.randomHex(8));
            wechat.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wechat.addProperty("package", "Sign=WXPay");
            wechat.addProperty("sign", server.randomHex(16));
            result.add("wechatPayInfo", wechat);
        }
        System.out.println("order " + order.id + " for " + call.user.phone + ": " + subject + ", unpaid");
        return result;
    }

    private JsonElement payActivity() {
        JsonArray list = new JsonArray();
        for (int i = 0; i < PROMOTIONS.length; i++) {
            JsonObject award = new JsonObject();
            award.addProperty("conditionMin", new BigDecimal(PROMOTIONS[i][0]));
            award.addProperty("amount", new BigDecimal(PROMOTIONS[i][1]));
            JsonObject reward = new JsonObject();
            reward.addProperty("id", i + 1);
            reward.addProperty("name", "充" + PROMOTIONS[i][0] + "送" + PROMOTIONS[i][1]);
            reward.add("award", award);
            list.add(reward);
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("notes", PROMOTION_NOTES);
        return result;
    }

    private JsonElement upload(BackendServer.Call call) throws BackendServer.ApiException {
        String data = call.string("mFile");
        int comma = data == null ? -1 : data.indexOf(',');
        if (comma < 0 || !data.startsWith("data:")) {
            throw BackendServer.ApiException.failed("文件格式错误");
        }
        String type = data.substring("data:".length(), data.indexOf(';'));
        byte[] bytes = Base64.getMimeDecoder().decode(data.substring(comma + 1));
        String suffix = type.substring(type.indexOf('/') + 1);
        // A new name for every upload, so a cached copy of an earlier one is not shown for it.
        String name = call.string("bucket") + "/" + call.string("fileName") + "-" + server.nextRecordId() + "." + suffix;
        files.put(name, new StoredFile(type, bytes));
        JsonObject result = new JsonObject();
        result.addProperty("path", FILE_HOST + FILES + name);
        return result;
    }

    private void serveFile(HttpExchange ex) throws IOException {
        try {
            StoredFile file;
            synchronized (server) {
                file = files.get(ex.getRequestURI().getPath().substring(FILES.length()));
            }
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> " + (file == null ? 404 : 200));
            if (file == null || !"GET".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", file.type);
            ex.sendResponseHeaders(200, file.bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(file.bytes);
            }
        } finally {
            ex.close();
        }
    }
}
