/*
 * Mutable Gson body for sending an invitation, with public fields for ids, token, remark, topic
 * and an optional app id.
 */
package com.syvonix.finochat.model.contact;

import com.google.gson.annotations.SerializedName;

public class SendInvitation {

    @SerializedName("fcid")
    public String fcid;
    @SerializedName("toFcid")
    public String toFcid;
    @SerializedName("token")
    public String token;
    @SerializedName("remark")
    public String remark;
    @SerializedName("topic")
    public String topic;
    @SerializedName("appId")
    public String appId;

    public SendInvitation(String fcid, String toFcid, String token, String remark) {
        this.fcid = fcid;
        this.toFcid = toFcid;
        this.token = token;
        this.remark = remark;
        // The topic is fixed JSON text held as a string, so Gson writes it as an escaped string
        // value, not as a nested object.
        this.topic = "{\"isDirect\":true}";
    }

    public SendInvitation(String fcid, String toFcid, String token, String remark, String appId) {
        // The four-argument form leaves appId null, which Gson's default settings omit from the
        // output.
        this(fcid, toFcid, token, remark);
        this.appId = appId;
    }
}
