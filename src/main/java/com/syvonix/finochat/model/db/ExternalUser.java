package com.syvonix.finochat.model.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/** A contact outside the user's organisation (ExternalContacts of the contacts response). */
@Entity
public class ExternalUser {

    @Id
    public String toFcid;

    public String roomId;

    public String remark;

    public ExternalUser(String toFcid, String roomId, String remark) {
        this.toFcid = toFcid;
        this.roomId = roomId;
        this.remark = remark;
    }

    public ExternalUser() {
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

}
