package com.syvonix.finochat.model.db;

import com.syvonix.finochat.repository.MapConverter;
import java.util.Map;
import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/** An APM event waiting to be reported; "count" rows aggregate one event name per day in params. */
@Entity
public class StatisticsEvent {

    @Id
    private String event_id;

    private String event_type;

    private String event_name;

    private Long timestamp;

    private String referrer;

    @Convert(converter = MapConverter.class, columnType = String.class)
    private Map<String, Object> params;

    public StatisticsEvent(String event_id, String event_type, String event_name, Long timestamp, String referrer, Map<String, Object> params) {
        this.event_id = event_id;
        this.event_type = event_type;
        this.event_name = event_name;
        this.timestamp = timestamp;
        this.referrer = referrer;
        this.params = params;
    }

    public StatisticsEvent() {
    }

    public String getEvent_id() {
        return this.event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getEvent_type() {
        return this.event_type;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public String getEvent_name() {
        return this.event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getReferrer() {
        return this.referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public Map<String, Object> getParams() {
        return this.params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

}
