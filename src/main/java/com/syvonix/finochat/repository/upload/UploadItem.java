package com.syvonix.finochat.repository.upload;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;

/**
 * One picked or shared file to upload, named by its uri (content:// or file://), with an optional
 * description sent along with the message.
 */
public class UploadItem implements Parcelable {

    private final Uri uri;
    private String description;
    /** How the uploader handles the item (e.g. "fan.server"); null for the default handling. */
    private String type;
    /** A recorded voice clip, sent as an audio message rather than a file. */
    private boolean voice;

    public UploadItem(Uri uri) {
        this.uri = uri;
    }

    protected UploadItem(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        description = in.readString();
        type = in.readString();
        voice = in.readInt() != 0;
    }

    /**
     * The items an ACTION_GET_CONTENT / ACTION_SEND result carries: every clip item, or else the
     * single data uri.
     */
    public static List<UploadItem> fromIntent(Intent intent) {
        List<UploadItem> items = new ArrayList<>();
        if (intent == null) {
            return items;
        }
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri itemUri = clipData.getItemAt(i).getUri();
                if (itemUri != null) {
                    items.add(new UploadItem(itemUri));
                }
            }
        } else if (intent.getData() != null) {
            items.add(new UploadItem(intent.getData()));
        }
        return items;
    }

    /**
     * The items a result's extras carry as Intent.EXTRA_STREAM: one uri or a list of them; empty
     * for no extras.
     */
    public static ArrayList<UploadItem> fromBundle(Bundle extras) {
        ArrayList<UploadItem> items = new ArrayList<>();
        if (extras == null) {
            return items;
        }
        Object stream = extras.get(Intent.EXTRA_STREAM);
        if (stream instanceof Uri) {
            items.add(new UploadItem((Uri) stream));
        } else if (stream instanceof List) {
            for (Object each : (List<?>) stream) {
                if (each instanceof Uri) {
                    items.add(new UploadItem((Uri) each));
                }
            }
        }
        return items;
    }

    public String getMimeType(Context context) {
        String mimeType = null;
        if ("content".equals(uri.getScheme())) {
            mimeType = context.getContentResolver().getType(uri);
        }
        if (mimeType == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString().toLowerCase());
            if (!TextUtils.isEmpty(extension)) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
        }
        return mimeType;
    }

    /** The size in bytes of the file behind the uri, or 0 when it cannot be told. */
    public long getFileSize(Context context) {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new java.io.File(uri.getPath()).length();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{android.provider.OpenableColumns.SIZE}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0L;
    }

    public String getFileName(Context context) {
        String fileName = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = cursor.getString(0);
                }
            } catch (Exception ignored) {
                // fall back to the last path segment
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (fileName == null) {
            fileName = uri.getLastPathSegment();
        }
        return fileName;
    }

    public String getFilePath() {
        return uri.toString();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isVoice() {
        return voice;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(description);
        dest.writeString(type);
        dest.writeInt(voice ? 1 : 0);
    }

    public static final Creator<UploadItem> CREATOR = new Creator<UploadItem>() {
        @Override
        public UploadItem createFromParcel(Parcel in) {
            return new UploadItem(in);
        }

        @Override
        public UploadItem[] newArray(int size) {
            return new UploadItem[size];
        }
    };
}
