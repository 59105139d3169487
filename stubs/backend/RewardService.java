// Part of the stand-in for the app's backend (see BackendServer): activities and their awards
// (activityService), points traded for free messages (userPointService) and the records of free
// messages and money given to a user (userFreeService), paged.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class RewardService {

    /** Bonus.bizType of activity awards and of points traded for messages. */
    static final int BIZ_TYPE_ACTIVITY = 3;
    static final int BIZ_TYPE_POINTS = 4;
    /** Points one free message costs. */
    static final int POINTS_PER_MESSAGE = 5;

    /** An activity as the app's Reward JSON reads it; awardType "sms" is claimed, "point" traded. */
    private static final class Activity {
        final int id;
        final String name;
        final String aType;
        final String awardType;
        final int amount;
        final int conditionMin;
        final String spec;

        Activity(int id, String name, String aType, String awardType, int amount, int conditionMin, String spec) {
            this.id = id;
            this.name = name;
            this.aType = aType;
            this.awardType = awardType;
            this.amount = amount;
            this.conditionMin = conditionMin;
            this.spec = spec;
        }
    }

    private static final Activity[] ACTIVITIES = {
            new Activity(1, "新用户注册奖励", "register", "sms", 20, 0,
                    "注册成功即可领取20条免费短信，每个账号限领一次。"),
            new Activity(2, "积分兑换短信", "exchange", "point", 1, POINTS_PER_MESSAGE,
                    "每" + POINTS_PER_MESSAGE + "积分兑换1条免费短信，一次兑换全部可兑换的积分。"),
    };

    private final BackendServer server;
    /** account id to the ids of the activities whose award it has taken */
    private final Map<Integer, Set<Integer>> gained = new HashMap<>();

    RewardService(BackendServer server) {
        this.server = server;
    }

    void install() {
        server.on("userFreeService&queryUserFreeRecord", true, this::queryUserFreeRecord);
        server.on("activityService&queryOpenActivity", true, this::queryOpenActivity);
        server.on("activityService&gainActivityAward", true, this::gainActivityAward);
        server.on("userPointService&tradePointToSms", true, this::tradePointToSms);
    }

    /** One page (param page from 1, pageSize) of the user's records of bizType, newest first. */
    private JsonElement queryUserFreeRecord(BackendServer.Call call) {
        int page = Math.max(1, call.param.get("page").getAsInt());
        int pageSize = call.param.get("pageSize").getAsInt();
        String bizType = call.string("bizType");
        JsonArray all = call.user.freeRecords;
        JsonArray matching = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject record = all.get(i).getAsJsonObject();
            if (bizType == null || bizType.equals(record.get("bizType").getAsString())) {
                matching.add(record);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i < matching.size() && i < page * pageSize; i++) {
            list.add(matching.get(i));
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("total", matching.size());
        return result;
    }

    private JsonElement queryOpenActivity(BackendServer.Call call) {
        JsonArray list = new JsonArray();
        for (Activity activity : ACTIVITIES) {
            list.add(toReward(activity, call.user));
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.addProperty("total", list.size());
        return result;
    }

    private JsonObject toReward(Activity activity, Account user) {
        JsonObject award = new JsonObject();
        award.addProperty("amount", activity.amount);
        award.addProperty("conditionMin", activity.conditionMin);
        JsonObject o = new JsonObject();
        o.addProperty("id", activity.id);
        o.addProperty("name", activity.name);
        o.addProperty("aType", activity.aType);
        o.addProperty("awardType", activity.awardType);
        o.add("award", award);
        o.addProperty("spec", activity.spec);
        o.addProperty("condition", meetsCondition(activity, user) ? 1 : 0);
        o.addProperty("open", 1);
        o.addProperty("gain", hasGained(activity, user) ? 1 : 0);
        o.addProperty("needGain", 1);
        return o;
    }

    private boolean meetsCondition(Activity activity, Account user) {
        if ("point".equals(activity.awardType)) {
            return user.point >= activity.conditionMin;
        }
        return true;
    }

    /** A traded activity can be used again and again; a claimed one once. */
    private boolean hasGained(Activity activity, Account user) {
        return "sms".equals(activity.awardType)
                && gained.getOrDefault(user.id, new HashSet<>()).contains(activity.id);
    }

    private JsonElement gainActivityAward(BackendServer.Call call) throws BackendServer.ApiException {
        // The app names the activity under the key "".
        String id = call.string("");
        Activity activity = null;
        for (Activity a : ACTIVITIES) {
            if (String.valueOf(a.id).equals(id) && "sms".equals(a.awardType)) {
                activity = a;
            }
        }
        if (activity == null) {
            throw BackendServer.ApiException.failed("活动不存在");
        }
        Account user = call.user;
        if (hasGained(activity, user)) {
            throw BackendServer.ApiException.failed("您已经领取过该奖励了");
        }
        if (!meetsCondition(activity, user)) {
            throw BackendServer.ApiException.failed("未达到领取条件");
        }
        gained.computeIfAbsent(user.id, k -> new HashSet<>()).add(activity.id);
        user.smsFree += activity.amount;
        record(user, BIZ_TYPE_ACTIVITY, activity.id, activity.name, activity.amount);
        JsonObject result = new JsonObject();
        result.addProperty("desc", "领取成功，获得" + activity.amount + "条免费短信");
        return result;
    }

    private JsonElement tradePointToSms(BackendServer.Call call) throws BackendServer.ApiException {
        Account user = call.user;
        int messages = user.point / POINTS_PER_MESSAGE;
        if (messages == 0) {
            throw BackendServer.ApiException.failed("积分不足" + POINTS_PER_MESSAGE + "分，不能兑换");
        }
        user.point -= messages * POINTS_PER_MESSAGE;
        user.smsFree += messages;
        record(user, BIZ_TYPE_POINTS, 2, messages * POINTS_PER_MESSAGE + "积分兑换短信", messages);
        JsonObject result = new JsonObject();
        result.addProperty("desc", "兑换成功，获得" + messages + "条免费短信");
        return result;
    }

    private void record(Account to, int bizType, int bizId, String desc, int messages) {
        JsonObject record = new JsonObject();
        record.addProperty("id", server.nextRecordId());
        record.addProperty("uid", to.id);
        record.addProperty("bizType", bizType);
        record.addProperty("bizId", String.valueOf(bizId));
        record.addProperty("bizDesc", desc);
        record.addProperty("awardDesc", desc);
        record.addProperty("freeType", UserService.FREE_TYPE_MESSAGES);
        record.addProperty("freeCount", String.valueOf(messages));
        record.addProperty("ctime", LocalDateTime.now().format(UserService.TIME));
        to.freeRecords.add(record);
    }
}
