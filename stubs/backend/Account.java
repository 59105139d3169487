// Part of the stand-in for the app's backend (see BackendServer): one user account in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;

final class Account {

    final int id;
    final String phone;
    String password;
    String nickname;
    String name;
    String avatar;
    int gender;
    String signature;
    String address;
    String province;
    String city;
    String company;
    String pickUpSite;
    String mobile;
    BigDecimal money = BigDecimal.ZERO;
    BigDecimal smsPrice;
    int smsFree;
    int point;
    /** The code others type to name this user as their inviter. */
    final String referralCode;
    /** Id of the user whose referral code this one bound, or null. */
    Integer inviterId;
    LocalDate lastSignDate;
    /** Free messages and money given to this user, newest last, as the app's Bonus JSON. */
    final JsonArray freeRecords = new JsonArray();

    Account(int id, String phone, String referralCode) {
        this.id = id;
        this.phone = phone;
        this.referralCode = referralCode;
    }

    /** The user as the app's UserInfo JSON (no password). */
    JsonObject toUserInfo() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("phone", phone);
        o.addProperty("nickname", nickname);
        o.addProperty("name", name);
        o.addProperty("avatar", avatar);
        o.addProperty("gender", gender);
        o.addProperty("signature", signature);
        o.addProperty("address", address);
        o.addProperty("province", province);
        o.addProperty("city", city);
        o.addProperty("company", company);
        o.addProperty("pickUpSite", pickUpSite);
        o.addProperty("mobile", mobile);
        o.addProperty("money", money);
        o.addProperty("smsPrice", smsPrice);
        o.addProperty("smsFree", smsFree);
        o.addProperty("point", point);
        o.addProperty("recommendId", referralCode);
        return o;
    }
}
