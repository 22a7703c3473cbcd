/*
 * Turns FileUploader notifications into strings for a Kotlin callback. When progress reaches 100,
 * it looks up the file by id in the uploader's map and asks the current session's content manager
 * for a download URL built from the stored netdisk id. When status becomes 4, it passes an empty
 * string. The uploader and callback are supplied by ShareApiImpl.shareImageWithUrl.
 */
package com.syvonix.finochat.share.impl;

import com.syvonix.finochat.model.space.UploadFile;
import com.syvonix.finochat.repository.upload.FileUploader;
import com.syvonix.finochat.repository.upload.UploadListener;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.util.ContentManager;

public final class UploadCallback implements UploadListener {
    final /* synthetic */ Function1 $callback;
    final /* synthetic */ FileUploader $fileUploader;

    UploadCallback(Function1 callback, FileUploader fileUploader) {
        this.$callback = callback;
        this.$fileUploader = fileUploader;
    }

    @Override
    public void onEventAvailable2(@NotNull Event event, @NotNull ArrayList<String> roomIds) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(roomIds, "roomIds");
    }

    @Override
    public void onProgressChanged2(@NotNull String fileId, int status) {
        Intrinsics.checkParameterIsNotNull(fileId, "fileId");
        if (status == 100) {
            // The lookup can miss and return null; the id then falls back to an empty string
            // below.
            UploadFile uploadFile = (UploadFile) this.$fileUploader.getUploadFiles().get(fileId);
            ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
            String downloadUrl = null;
            String message = "ServiceFactory.getInstance().sessionManager";
            Intrinsics.checkExpressionValueIsNotNull((Object) sessionManager, message);
            MXSession currentSession = sessionManager.getCurrentSession();
            // With no session or content manager, downloadUrl stays null and is sent as an empty
            // string, so the callback never receives null.
            if (currentSession != null) {
                ContentManager contentManager = currentSession.getContentManager();
                if (contentManager != null) {
                    downloadUrl = "";
                    if (uploadFile == null) {
                        downloadUrl = "";
                    } else {
                        String netdiskID = uploadFile.getNetdiskID();
                        if (netdiskID != null) {
                            downloadUrl = netdiskID;
                        }
                    }
                    // A missing file or netdisk id still reaches getDownloadableUrl as an empty
                    // id; for example, a null netdiskID gives getDownloadableUrl("", false).
                    downloadUrl = contentManager.getDownloadableUrl(downloadUrl, false);
                }
            }
            Function1 callback = this.$callback;
            if (downloadUrl == null) {
                downloadUrl = "";
            }
            callback.invoke(downloadUrl);
        }
    }

    @Override
    public void onStatusChanged2(@NotNull String fileId, int status) {
        Intrinsics.checkParameterIsNotNull(fileId, "fileId");
        // Other status values are ignored; an empty string here looks the same to the callback as
        // a progress completion that produced no URL.
        if (status == 4) {
            this.$callback.invoke("");
        }
    }
}
