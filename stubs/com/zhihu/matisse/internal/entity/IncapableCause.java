// Stand-in for Matisse's IncapableCause: why an item cannot be selected, and how to say so.
package com.zhihu.matisse.internal.entity;

import android.content.Context;
import android.widget.Toast;

public class IncapableCause {
    public static final int TOAST = 0;
    public static final int DIALOG = 1;
    public static final int NONE = 2;

    private final int form;
    private final String title;
    private final String message;

    public IncapableCause(String message) {
        this(TOAST, message);
    }

    public IncapableCause(int form, String message) {
        this.form = form;
        this.title = null;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /** Tells the user: a toast, or a dialog for DIALOG; nothing for NONE. */
    public static void handleCause(Context context, IncapableCause cause) {
        if (cause == null) {
            return;
        }
        if (cause.form == DIALOG) {
            new android.app.AlertDialog.Builder(context).setTitle(cause.title).setMessage(cause.message)
                    .setPositiveButton(android.R.string.ok, null).show();
        } else if (cause.form == TOAST) {
            Toast.makeText(context, cause.message, Toast.LENGTH_SHORT).show();
        }
    }
}
