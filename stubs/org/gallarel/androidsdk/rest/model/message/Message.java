// Stand-in for the Matrix client SDK's Message: only the members this project calls.
package org.gallarel.androidsdk.rest.model.message;

import org.gallarel.androidsdk.rest.ProxyFor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Content of an m.room.message event. */
public class Message implements java.io.Serializable {
    public static final String MSGTYPE_TEXT = "m.text";
    public static final String MSGTYPE_EMOTE = "m.emote";
    public static final String MSGTYPE_NOTICE = "m.notice";
    public static final String MSGTYPE_IMAGE = "m.image";
    public static final String MSGTYPE_AUDIO = "m.audio";
    public static final String MSGTYPE_VIDEO = "m.video";
    public static final String MSGTYPE_LOCATION = "m.location";
    public static final String MSGTYPE_FILE = "m.file";
    public static final String FORMAT_MATRIX_HTML = "org.matrix.custom.html";

    public String msgtype;
    public String body;
    public String format;
    public String formatted_body;
    public Map<String, Object> extra;
    public Integer flag;
    public ProxyFor proxy_for;
    public List<Signal> signals;
    public ArrayList<String> idlist;
    public String orderId;
    public Boolean fullwidth;

    public Message() {
        msgtype = MSGTYPE_TEXT;
    }

    public String getThumbnailUrl() {
        return null;
    }
}
