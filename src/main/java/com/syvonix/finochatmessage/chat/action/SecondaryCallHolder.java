package com.syvonix.finochatmessage.chat.action;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.rest.model.message.Message;

/**
 * Base for the menu entries that stop a media transfer of the event (cancel upload, cancel
 * download): running the entry cancels whatever transfer of the message's media is in progress
 * and redraws the row.
 */
public abstract class SecondaryCallHolder extends MenuAction {

    public SecondaryCallHolder(@NotNull Event event, @NotNull Message message) {
        super(event, message);
    }

    @Override
    public void execute() {
        if (!(getMessage() instanceof MediaMessage)) {
            return;
        }
        String url = ((MediaMessage) getMessage()).getUrl();
        MXMediasCache mediasCache = getMediasCache();
        if (getEvent().isUploadingMedias(mediasCache)) {
            mediasCache.cancelUpload(url);
        }
        if (getEvent().isDownloadingMedias(mediasCache)) {
            mediasCache.cancelDownload(mediasCache.downloadIdFromUrl(url));
        }
        // The adapter position of the row travels in the selected menu item id.
        Integer position = getSelectedMenuItemId();
        if (position != null) {
            getAdapter().notifyItemChanged(position);
        }
    }
}
