// Stand-in for the Matrix client SDK's EventDisplay: only the members this project calls.
package org.gallarel.androidsdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.EventContent;

/** The text a room list or timeline shows for an event. */
public class EventDisplay {
    private final Context mContext;
    private final Event mEvent;
    private final RoomState mRoomState;

    public EventDisplay(Context context, Event event, RoomState roomState) {
        mContext = context;
        mEvent = event;
        mRoomState = roomState;
    }

    private String name(String userId) {
        return mRoomState != null ? mRoomState.getMemberName(userId) : userId;
    }

    public CharSequence getTextualDisplay() {
        if (mEvent == null || mEvent.type == null) {
            return null;
        }
        String sender = name(mEvent.getSender());
        JsonObject content = mEvent.getContentAsJsonObject();
        switch (mEvent.type) {
            case Event.EVENT_TYPE_MESSAGE: {
                String body = content.has("body") && content.get("body").isJsonPrimitive() ? content.get("body").getAsString() : "";
                String msgtype = JsonUtils.getMessageMsgType(content);
                return "m.emote".equals(msgtype) ? "* " + sender + " " + body : body;
            }
            case Event.EVENT_TYPE_STATE_ROOM_NAME:
                return sender + " changed the room name to " + (content.has("name") ? content.get("name").getAsString() : "");
            case Event.EVENT_TYPE_STATE_ROOM_TOPIC:
                return sender + " changed the topic to " + (content.has("topic") ? content.get("topic").getAsString() : "");
            case Event.EVENT_TYPE_STATE_ROOM_MEMBER: {
                EventContent member = mEvent.getEventContent();
                String target = name(mEvent.stateKey);
                if ("join".equals(member.membership)) {
                    return target + " joined";
                } else if ("invite".equals(member.membership)) {
                    return sender + " invited " + target;
                } else if ("leave".equals(member.membership)) {
                    return TextUtils.equals(mEvent.stateKey, mEvent.getSender()) ? target + " left" : sender + " removed " + target;
                } else if ("ban".equals(member.membership)) {
                    return sender + " banned " + target;
                }
                return null;
            }
            case Event.EVENT_TYPE_STATE_HISTORY_VISIBILITY:
                return sender + " changed the history visibility";
            case Event.EVENT_TYPE_MESSAGE_ENCRYPTION:
                return sender + " turned on end-to-end encryption";
            case Event.EVENT_TYPE_CALL_INVITE:
                return sender + " placed a call";
            case Event.EVENT_TYPE_CALL_ANSWER:
                return sender + " answered the call";
            case Event.EVENT_TYPE_CALL_HANGUP:
                return sender + " ended the call";
            case Event.EVENT_TYPE_REDACTION:
                return sender + " removed a message";
            default:
                return null;
        }
    }
}
