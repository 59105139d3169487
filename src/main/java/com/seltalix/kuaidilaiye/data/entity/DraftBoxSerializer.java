/*
 * Gson serializer for DraftBox that writes only content and list, leaving out serialPosition and
 * signSite. The list goes through the context, so Gson's normal handling of SmsPhone applies.
 */
package com.seltalix.kuaidilaiye.data.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class DraftBoxSerializer implements JsonSerializer<DraftBox> {

    @Override
    public JsonElement serialize(DraftBox draftBox, Type type, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("content", draftBox.getContent());
        jsonObject.add("list", context.serialize(draftBox.getList()));
        return jsonObject;
    }
}
