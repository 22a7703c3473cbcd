/*
 * Message subtype for a contact card, preset with type "m.businesscard" and a fixed placeholder
 * body.
 */
package org.gallarel.androidsdk.rest.model.message;

public class BusinessCardMessage extends Message {
    public BusinessCardInfo info;

    public BusinessCardMessage() {
        msgtype = "m.businesscard";
        body = "[个人名片]";
    }

    public BusinessCardMessage deepCopy() {
        BusinessCardMessage vBusinessCardMessage = new BusinessCardMessage();
        vBusinessCardMessage.msgtype = msgtype;
        vBusinessCardMessage.body = body;
        // A null info stays null in the copy rather than becoming an empty card.
        if (info != null) {
            vBusinessCardMessage.info = info.deepCopy();
        }
        return vBusinessCardMessage;
    }
}
