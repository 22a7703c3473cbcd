/*
 * Cancel-download menu action, tied to the cancel_download item and enabled only while the event
 * is downloading media.
 */
package com.syvonix.finochatmessage.chat.action;

import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

public final class CancelDownloadAction extends SecondaryCallHolder {

    public CancelDownloadAction(@NotNull Event event, @NotNull Message message) {
        super(event, message);
    }

    @Override
    public int getMenuItemId() {
        return R.id.cancel_download;
    }

    @Override
    public boolean isEnabled() {
        // The check reads the session's shared media cache that MenuAction captured at
        // construction.
        return getEvent().isDownloadingMedias(getMediasCache());
    }

}
