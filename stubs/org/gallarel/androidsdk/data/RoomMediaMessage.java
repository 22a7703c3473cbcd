// Stand-in for the Matrix client SDK's RoomMediaMessage: only the members this project calls.
package org.gallarel.androidsdk.data;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** A media shared into the app (a URI with its mime type). */
public class RoomMediaMessage {
    private final Uri mUri;
    private final String mMimeType;

    public RoomMediaMessage(Uri uri, String mimeType) {
        mUri = uri;
        mMimeType = mimeType;
    }

    public Uri getUri() {
        return mUri;
    }

    public String getMimeType(Context context) {
        return mMimeType != null ? mMimeType : (context != null && mUri != null ? context.getContentResolver().getType(mUri) : null);
    }

    /** The media an intent carries: its data URI, its clip items, or its EXTRA_STREAM. */
    public static List<RoomMediaMessage> listRoomMediaMessages(Intent intent) {
        List<RoomMediaMessage> list = new ArrayList<>();
        if (intent == null) {
            return list;
        }
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    list.add(new RoomMediaMessage(uri, intent.getType()));
                }
            }
        }
        if (list.isEmpty() && intent.getData() != null) {
            list.add(new RoomMediaMessage(intent.getData(), intent.getType()));
        }
        if (list.isEmpty() && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
            list.add(new RoomMediaMessage((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM), intent.getType()));
        }
        return list;
    }
}
