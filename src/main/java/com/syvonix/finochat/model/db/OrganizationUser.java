package com.syvonix.finochat.model.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/** A member of an organisation branch; state -10000 marks an account that is not active. */
@Entity
public class OrganizationUser {

    @Id
    public String fcid;

    public String name;

    public long state;

    public long topTime;

    public int rank;

    public String appId;

    public String roomId;

    /** Selection state of the row in a picker; not stored. */
    @Transient
    public boolean checked;

    public OrganizationUser(String fcid, String name, long state, long topTime, int rank, String appId, String roomId) {
        this.fcid = fcid;
        this.name = name;
        this.state = state;
        this.topTime = topTime;
        this.rank = rank;
        this.appId = appId;
        this.roomId = roomId;
    }

    public OrganizationUser() {
    }

    public String getFcid() {
        return this.fcid;
    }

    public void setFcid(String fcid) {
        this.fcid = fcid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getState() {
        return this.state;
    }

    public void setState(long state) {
        this.state = state;
    }

    public long getTopTime() {
        return this.topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public int getRank() {
        return this.rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

}
