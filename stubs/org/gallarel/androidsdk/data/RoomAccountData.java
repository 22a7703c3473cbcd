// Stand-in for the Matrix client SDK's RoomAccountData: only the members this project calls.
package org.gallarel.androidsdk.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.gallarel.androidsdk.rest.model.Event;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The user's private data on a room: its tags (name to order). */
public class RoomAccountData implements java.io.Serializable {
    private final Map<String, Double> mTags = new LinkedHashMap<>();

    /** Takes the tags from an m.tag event. */
    public void handleTagEvent(Event event) {
        if (!Event.EVENT_TYPE_TAGS.equals(event.type)) {
            return;
        }
        mTags.clear();
        JsonObject content = event.getContentAsJsonObject();
        if (content.has("tags") && content.get("tags").isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : content.getAsJsonObject("tags").entrySet()) {
                Double order = null;
                if (entry.getValue().isJsonObject() && entry.getValue().getAsJsonObject().has("order")) {
                    order = entry.getValue().getAsJsonObject().get("order").getAsDouble();
                }
                mTags.put(entry.getKey(), order);
            }
        }
    }

    public boolean hasTags() {
        return !mTags.isEmpty();
    }

    public Set<String> getKeys() {
        return mTags.keySet();
    }

    public Double getTagOrder(String tag) {
        return mTags.get(tag);
    }

    public Map<String, Double> getTags() {
        return new HashMap<>(mTags);
    }
}
