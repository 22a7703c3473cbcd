/*
 * Message subtype "m.list" that wraps a ListInfo. deepCopy copies the type and body, and copies
 * info only when present.
 */
package org.gallarel.androidsdk.rest.model.message;

public class ListMessage extends Message {
    public ListInfo info;

    public ListMessage() {
        msgtype = "m.list";
    }

    public ListMessage deepCopy() {
        ListMessage vListMessage = new ListMessage();
        vListMessage.msgtype = msgtype;
        vListMessage.body = body;
        if (info != null) {
            // The copied info still shares its rows with the original.
            vListMessage.info = info.deepCopy();
        }
        return vListMessage;
    }
}
