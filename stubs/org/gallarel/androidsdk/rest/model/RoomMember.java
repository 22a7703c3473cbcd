// Stand-in for the Matrix client SDK's RoomMember: only the members this project calls.
package org.gallarel.androidsdk.rest.model;

import android.text.TextUtils;

import org.gallarel.androidsdk.MXDataHandler;

/** A member of a room, read from its m.room.member state event. */
public class RoomMember implements java.io.Serializable {
    public static final String MEMBERSHIP_JOIN = "join";
    public static final String MEMBERSHIP_INVITE = "invite";
    public static final String MEMBERSHIP_LEAVE = "leave";
    public static final String MEMBERSHIP_BAN = "ban";
    public static final String MEMBERSHIP_KICK = "kick";

    public String displayname;
    public String avatar_url;
    public String membership;
    public String reason;
    private String userId;
    private long originServerTs;
    private String eventId;
    private String mSender;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getOriginServerTs() {
        return originServerTs;
    }

    public void setOriginServerTs(long ts) {
        originServerTs = ts;
    }

    public String getOriginalEventId() {
        return eventId;
    }

    public void setOriginalEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getSender() {
        return mSender;
    }

    public void setSender(String sender) {
        mSender = sender;
    }

    public String getAvatarUrl() {
        return avatar_url;
    }

    public String getMembership() {
        return membership;
    }

    /** The display name, or else the user id. */
    public String getName() {
        return !TextUtils.isEmpty(displayname) ? displayname : userId;
    }

    /** The display name, else the user's profile name known to the data handler, else the id. */
    public String getName(MXDataHandler dataHandler) {
        if (!TextUtils.isEmpty(displayname)) {
            return displayname;
        }
        if (dataHandler != null) {
            User user = dataHandler.getUser(userId);
            if (user != null && !TextUtils.isEmpty(user.displayname)) {
                return user.displayname;
            }
        }
        return userId;
    }

    public boolean kickedOrBanned() {
        return MEMBERSHIP_KICK.equals(membership) || MEMBERSHIP_BAN.equals(membership);
    }

    public RoomMember deepCopy() {
        RoomMember copy = new RoomMember();
        copy.displayname = displayname;
        copy.avatar_url = avatar_url;
        copy.membership = membership;
        copy.reason = reason;
        copy.userId = userId;
        copy.originServerTs = originServerTs;
        copy.eventId = eventId;
        copy.mSender = mSender;
        return copy;
    }
}
