// Part of the stand-in for the app's backend (see BackendServer): the userService calls and
// front/user/phoneLogin: codes, accounts, login sessions, profile, daily sign-in, referral codes.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seltalix.kuaidilaiye.util.Base62Encoder;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

final class UserService {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Price of one message for a new account, in yuan. */
    static final BigDecimal SMS_PRICE = new BigDecimal("0.05");
    /** Free messages a new account starts with. */
    static final int FREE_MESSAGES_ON_REGISTER = 10;
    static final int SIGN_IN_POINTS = 5;
    /** Free messages each side gets when a referral code is bound. */
    static final int REFERRAL_FREE_MESSAGES = 10;
    /** Bonus.bizType of referral rewards, the one the app's invite history asks for. */
    static final int BIZ_TYPE_REFERRAL = 5;
    /** Bonus.freeType: 0 free messages, 1 money. */
    static final int FREE_TYPE_MESSAGES = 0;

    private static final String REGISTER = "register";
    private static final String RESET = "reset";

    private static final class IssuedCode {
        final String purpose;
        final String code;

        IssuedCode(String purpose, String code) {
            this.purpose = purpose;
            this.code = code;
        }
    }

    private final BackendServer server;
    /** The last code issued per phone. */
    private final Map<String, IssuedCode> codes = new HashMap<>();
    private final Map<String, Account> byReferralCode = new HashMap<>();

    UserService(BackendServer server) {
        this.server = server;
    }

    void install() {
        server.on(BackendServer.PHONE_LOGIN, "userService&phoneLogin", false, this::phoneLogin);
        server.on("userService&sendRegisterCode", false, call -> sendCode(call, REGISTER));
        server.on("userService&sendResetCode", false, call -> sendCode(call, RESET));
        server.on("userService&sendRegisterVoiceCode", false, call -> sendCode(call, REGISTER));
        server.on("userService&sendResetVoiceCode", false, call -> sendCode(call, RESET));
        server.on("userService&register", false, this::register);
        server.on("userService&resetPassword", false, this::resetPassword);
        server.on("userService&queryUser", true, call -> call.user.toUserInfo());
        server.on("userService&userSign", true, this::userSign);
        server.on("userService&bindReferralCode", true, this::bindReferralCode);
        server.on("userService&updateUser", true, this::updateUser);
    }

    String lastCode(String phone) {
        IssuedCode issued = codes.get(phone);
        return issued == null ? null : issued.code;
    }

    private JsonElement phoneLogin(BackendServer.Call call) throws BackendServer.ApiException {
        Account account = server.accountsByPhone.get(call.string("phone"));
        if (account == null) {
            throw BackendServer.ApiException.failed("用户不存在");
        }
        if (!account.password.equals(call.string("password"))) {
            throw BackendServer.ApiException.failed("密码错误");
        }
        JsonObject result = new JsonObject();
        result.add("userInfo", account.toUserInfo());
        result.addProperty("KEY", server.randomHex(16));
        result.addProperty("SID", server.newSession(account));
        return result;
    }

    private JsonElement sendCode(BackendServer.Call call, String purpose) throws BackendServer.ApiException {
        String phone = call.string("phone");
        if (phone == null || phone.isEmpty()) {
            throw BackendServer.ApiException.failed("请填写手机号");
        }
        boolean registered = server.accountsByPhone.containsKey(phone);
        if (REGISTER.equals(purpose) && registered) {
            throw BackendServer.ApiException.failed("该手机号已注册");
        }
        if (RESET.equals(purpose) && !registered) {
            throw BackendServer.ApiException.failed("该手机号未注册");
        }
        String code = String.format("%06d", server.random.nextInt(1000000));
        codes.put(phone, new IssuedCode(purpose, code));
        System.out.println("code for " + phone + ": " + code);
        return new JsonObject();
    }

    private void useCode(String phone, String purpose, String code) throws BackendServer.ApiException {
        IssuedCode issued = codes.get(phone);
        if (issued == null || !issued.purpose.equals(purpose) || !issued.code.equals(code)) {
            throw BackendServer.ApiException.failed("验证码错误");
        }
        codes.remove(phone);
    }

    private JsonElement register(BackendServer.Call call) throws BackendServer.ApiException {
        String phone = call.string("phone");
        if (phone == null || server.accountsByPhone.containsKey(phone)) {
            throw BackendServer.ApiException.failed("该手机号已注册");
        }
        useCode(phone, REGISTER, call.string("code"));
        int id = server.nextAccountId();
        // The app shows a user's referral code as Base62Encoder.encode(id) when the server
        // sends none, so the server uses the same one.
        Account account = new Account(id, phone, Base62Encoder.encode(String.valueOf(id)));
        account.password = call.string("password");
        account.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        account.smsPrice = SMS_PRICE;
        account.smsFree = FREE_MESSAGES_ON_REGISTER;
        server.accountsById.put(id, account);
        server.accountsByPhone.put(phone, account);
        byReferralCode.put(account.referralCode, account);
        return account.toUserInfo();
    }

    private JsonElement resetPassword(BackendServer.Call call) throws BackendServer.ApiException {
        String phone = call.string("phone");
        Account account = server.accountsByPhone.get(phone);
        if (account == null) {
            throw BackendServer.ApiException.failed("该手机号未注册");
        }
        useCode(phone, RESET, call.string("code"));
        account.password = call.string("password");
        return new JsonObject();
    }

    private JsonElement userSign(BackendServer.Call call) throws BackendServer.ApiException {
        Account user = call.user;
        LocalDateTime now = LocalDateTime.now();
        if (now.toLocalDate().equals(user.lastSignDate)) {
            throw BackendServer.ApiException.failed("今天已经签到过了");
        }
        user.lastSignDate = now.toLocalDate();
        user.point += SIGN_IN_POINTS;
        JsonObject result = new JsonObject();
        result.addProperty("modifyTime", now.format(TIME));
        result.addProperty("desc", "签到成功，获得" + SIGN_IN_POINTS + "积分");
        return result;
    }

    private JsonElement bindReferralCode(BackendServer.Call call) throws BackendServer.ApiException {
        Account user = call.user;
        String code = call.string("code");
        Account inviter = code == null ? null : byReferralCode.get(code.trim());
        if (inviter == null) {
            throw BackendServer.ApiException.failed("邀请码不存在");
        }
        if (inviter == user) {
            throw BackendServer.ApiException.failed("不能绑定自己的邀请码");
        }
        if (user.inviterId != null) {
            throw BackendServer.ApiException.failed("您已经绑定过邀请码了");
        }
        user.inviterId = inviter.id;
        giveFreeMessages(user, inviter, "填写邀请码奖励");
        giveFreeMessages(inviter, user, "邀请好友奖励");
        JsonObject result = new JsonObject();
        result.addProperty("desc", "绑定成功，获得" + REFERRAL_FREE_MESSAGES + "条免费短信");
        return result;
    }

    private void giveFreeMessages(Account to, Account other, String desc) {
        to.smsFree += REFERRAL_FREE_MESSAGES;
        JsonObject record = new JsonObject();
        record.addProperty("id", server.nextRecordId());
        record.addProperty("uid", to.id);
        record.addProperty("bizType", BIZ_TYPE_REFERRAL);
        record.addProperty("bizId", String.valueOf(other.id));
        record.addProperty("bizDesc", desc);
        record.addProperty("awardDesc", desc + "（" + other.nickname + "）");
        record.addProperty("freeType", FREE_TYPE_MESSAGES);
        record.addProperty("freeCount", String.valueOf(REFERRAL_FREE_MESSAGES));
        record.addProperty("ctime", LocalDateTime.now().format(TIME));
        to.freeRecords.add(record);
    }

    private JsonElement updateUser(BackendServer.Call call) throws BackendServer.ApiException {
        Account user = call.user;
        // The app names the user to change under the key "" (its id).
        String id = call.string("");
        if (id != null && !id.equals(String.valueOf(user.id))) {
            throw BackendServer.ApiException.failed("只能修改自己的资料");
        }
        if (call.param.has("gender")) {
            JsonElement gender = call.param.get("gender");
            user.gender = gender.isJsonNull() ? 0 : gender.getAsInt();
        }
        if (call.param.has("nickname")) {
            user.nickname = call.string("nickname");
        }
        if (call.param.has("avatar")) {
            user.avatar = call.string("avatar");
        }
        if (call.param.has("signature")) {
            user.signature = call.string("signature");
        }
        if (call.param.has("address")) {
            user.address = call.string("address");
        }
        if (call.param.has("province")) {
            user.province = call.string("province");
        }
        if (call.param.has("city")) {
            user.city = call.string("city");
        }
        if (call.param.has("company")) {
            user.company = call.string("company");
        }
        if (call.param.has("pickUpSite")) {
            user.pickUpSite = call.string("pickUpSite");
        }
        if (call.param.has("mobile")) {
            user.mobile = call.string("mobile");
        }
        return user.toUserInfo();
    }
}
