package com.syvonix.finochat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The overlay (draw over other apps) permission of the floating call window: whether it is held,
 * and the system settings screen that grants it, whose result comes back with request code 1111.
 */
public final class PermissionHelper {

    public static final PermissionHelper instance = new PermissionHelper();

    public static final int REQUEST_CODE_OVERLAY = 1111;

    private PermissionHelper() {
    }

    public boolean hasOverlayPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public void requestOverlayPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_CODE_OVERLAY);
    }
}
