/*
 * Cancel-upload menu action, tied to the cancel_upload item and enabled only while the event is
 * uploading media.
 */
package com.syvonix.finochatmessage.chat.action;

import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;

public final class CancelUploadAction extends SecondaryCallHolder {

    public CancelUploadAction(@NotNull Event event, @NotNull Message message) {
        super(event, message);
    }

    @Override
    public int getMenuItemId() {
        return R.id.cancel_upload;
    }

    @Override
    public boolean isEnabled() {
        // The check reads the session's shared media cache that MenuAction captured at
        // construction.
        return getEvent().isUploadingMedias(getMediasCache());
    }

}
