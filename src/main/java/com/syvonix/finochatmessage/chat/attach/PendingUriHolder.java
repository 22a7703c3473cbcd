/*
 * A static slot for one pending Uri, shared across the process. It is null until set, and setting
 * null clears it.
 */
package com.syvonix.finochatmessage.chat.attach;

import android.net.Uri;

import org.jetbrains.annotations.Nullable;

public final class PendingUriHolder {
    @Nullable
    private static Uri pendingUri;

    @Nullable
    public static final Uri getPendingUri() {
        return pendingUri;
    }

    public static final void setPendingUri(@Nullable Uri uri) {
        pendingUri = uri;
    }
}
