package com.syvonix.finochat.repository.upload;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;

/**
 * Upload callbacks keyed by file id. FileUploadService relays each one unchanged to its own
 * listener when one is set.
 */
public interface UploadListener {
    /**
     * report file uploading progress
     */
    void onProgressChanged2(@NotNull String fileId, int progress);

    /**
     * report file uploading status change
     */
    void onStatusChanged2(@NotNull String fileId, int status);

    /**
     * report event is available
     * @param event matrix event
     * @param roomIds room Ids
     */
    void onEventAvailable2(@NotNull Event event, @NotNull ArrayList<String> roomIds);
}
