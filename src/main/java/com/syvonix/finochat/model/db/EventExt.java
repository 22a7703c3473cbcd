package com.syvonix.finochat.model.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/** Local per-event flags (read state) for timeline events. */
@Entity
public class EventExt {

    @Id
    private String eventId;

    private Boolean isRead;

    public EventExt(String eventId, Boolean isRead) {
        this.eventId = eventId;
        this.isRead = isRead;
    }

    public EventExt() {
    }

    public String getEventId() {
        return this.eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public Boolean getIsRead() {
        return this.isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

}
