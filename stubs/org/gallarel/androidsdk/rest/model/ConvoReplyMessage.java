// Stand-in for the Matrix client SDK's ConvoReplyMessage: only the members this project calls.
package org.gallarel.androidsdk.rest.model;

import com.google.gson.JsonElement;

/** The reply part of a convo reply message. */
public class ConvoReplyMessage implements java.io.Serializable {
    public String type;
    public String sender;
    public String content;
    public JsonElement data;
    public String msgid;

    public ConvoReplyMessage(String type, String msgid) {
        this.type = type;
        this.msgid = msgid;
    }

    public ConvoReplyMessage(String type, String sender, String content, JsonElement data) {
        this.type = type;
        this.sender = sender;
        this.content = content;
        this.data = data;
    }
}
