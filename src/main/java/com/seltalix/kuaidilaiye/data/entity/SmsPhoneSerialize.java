/*
 * Gson serializer that turns a SmsPhone into a JSON object with just templateId, code, courierNo
 * and mobile, leaving out repeate and mobileFormat.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SmsPhoneSerialize implements JsonSerializer<SmsPhone> {
    @Override
    public JsonElement serialize(SmsPhone src, Type typeOfSrc, JsonSerializationContext context) {

        JsonObject jsonObject = new JsonObject();
        // addProperty stores a null value as JsonNull, so a missing value stays a key with null
        // instead of failing.
        jsonObject.addProperty("templateId", src.getTemplateId());
        jsonObject.addProperty("code", src.getCode());
        jsonObject.addProperty("courierNo", src.getCourierNo());
        jsonObject.addProperty("mobile", src.getMobile());
        return jsonObject;

    }


}
