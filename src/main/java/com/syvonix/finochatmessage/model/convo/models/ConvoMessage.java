/*
 * Message carrying a layout; isReceiver treats null receivers as nobody and empty receivers as
 * everyone.
 */
package com.syvonix.finochatmessage.model.convo.models;

import org.gallarel.androidsdk.rest.model.BaseConvoMessage;

public class ConvoMessage extends BaseConvoMessage {
    public ConvoLayout layout;

    public boolean isReceiver(String accountId) {
        return receivers != null && (receivers.isEmpty() || receivers.contains(accountId));
    }
}
