// Stand-in for the Matrix client SDK's UrlMessage: only the members this project calls.
package org.gallarel.androidsdk.rest.model.message;

public class UrlMessage extends Message {
    public UrlInfo info;

    public UrlMessage() {
        msgtype = "m.url";
    }

    public UrlMessage deepCopy() {
        UrlMessage copy = new UrlMessage();
        copy.msgtype = msgtype;
        copy.body = body;
        copy.info = info != null ? info.deepCopy() : null;
        return copy;
    }
}
