package com.syvonix.finochat.model.db;

import android.os.Parcel;
import android.os.Parcelable;
import com.syvonix.finochat.repository.DatabaseHolder;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/** A contact of the current user (RCSContacts of the contacts response); one row per contact id. */
@Entity
public class Friend implements Parcelable {

    @Id
    public String toFcid;

    public String roomId;

    public String remark;

    public String chara;

    public Boolean isBot;

    /** Stands for "no friend row" in streams that cannot carry null. */
    public static final Friend NULL_FRIEND = new Friend();

    public Friend(String toFcid, String roomId, String remark, String chara, Boolean isBot) {
        this.toFcid = toFcid;
        this.roomId = roomId;
        this.remark = remark;
        this.chara = chara;
        this.isBot = isBot;
    }

    public Friend() {
    }

    public String getToFcid() {
        return this.toFcid;
    }

    public void setToFcid(String toFcid) {
        this.toFcid = toFcid;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getChara() {
        return this.chara;
    }

    public void setChara(String chara) {
        this.chara = chara;
    }

    public Boolean getIsBot() {
        return this.isBot;
    }

    public void setIsBot(Boolean isBot) {
        this.isBot = isBot;
    }

    /** Whether the user is a bot, by its row in the friend table. */
    public static boolean isBot(String userId) {
        if (userId == null) {
            return false;
        }
        Friend friend = DatabaseHolder.INSTANCE.getDaoSession().getFriendDao().load(userId);
        return friend != null && Boolean.TRUE.equals(friend.isBot);
    }

    /** Whether two Matrix user ids ("@name:domain") are on the same server domain. */
    public static boolean sameDomain(String userId, String otherUserId) {
        if (userId == null || otherUserId == null) {
            return false;
        }
        int index = userId.indexOf(':');
        int otherIndex = otherUserId.indexOf(':');
        String domain = index >= 0 ? userId.substring(index + 1) : "";
        String otherDomain = otherIndex >= 0 ? otherUserId.substring(otherIndex + 1) : "";
        return domain.equals(otherDomain);
    }

    protected Friend(Parcel in) {
        this.toFcid = in.readString();
        this.roomId = in.readString();
        this.remark = in.readString();
        this.chara = in.readString();
        this.isBot = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.toFcid);
        dest.writeString(this.roomId);
        dest.writeString(this.remark);
        dest.writeString(this.chara);
        dest.writeValue(this.isBot);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Friend> CREATOR = new Parcelable.Creator<Friend>() {
        @Override
        public Friend createFromParcel(Parcel source) {
            return new Friend(source);
        }

        @Override
        public Friend[] newArray(int size) {
            return new Friend[size];
        }
    };
}
