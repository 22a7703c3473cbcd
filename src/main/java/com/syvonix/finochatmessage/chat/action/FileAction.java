/*
 * Menu action for file messages, plus a static helper that opens a message's cached media. The
 * action matches only the "m.file" type. The helper finds the current session's media cache, looks
 * up the file by URL and MIME type, and hands the file's absolute path to FileUtils.openMedia2.
 */
package com.syvonix.finochatmessage.chat.action;

import android.content.Context;

import com.syvonix.finochat.model.room.MediaViewerData;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.FileUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

public final class FileAction extends MenuAction {

    private int titleRes;

    public static final FileViewerHelper viewer = new FileViewerHelper(null);

    @Override
    public int getMenuItemId() {
        return titleRes;
    }

    @Override
    public boolean isSupportedType(@NotNull String type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        // This is an exact, case-sensitive match, so "M.file" or "m.files" gives false.
        return Intrinsics.areEqual(type, "m.file");
    }

    @Override
    public void execute() {

    }

    protected FileAction() {
        super(null, null);
    }

    public static final class FileViewerHelper {

        private FileViewerHelper() {
        }

        /**
         * Takes a marker it ignores and delegates to the private constructor, which is how the
         * static viewer field is built.
         */
        public FileViewerHelper(DefaultConstructorMarker marker) {
            this();
        }

        public final void open(@NotNull Context context, @NotNull MediaViewerData data) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(data, "data");

            // With no current session, throwNpe raises a NullPointerException before the cache is
            // touched.
            MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
            if (session == null) {
                Intrinsics.throwNpe();
            }
            File mediaFile = session.getMediasCache().mediaCacheFile(data.getUrl(), data.getMimeType());
            // When the cache returns no file, the method returns without opening anything.
            if (mediaFile != null) {
                FileUtils.openMedia2(context, mediaFile.getAbsolutePath(), data.getMimeType(), data.getName());
            }
        }
    }
}
