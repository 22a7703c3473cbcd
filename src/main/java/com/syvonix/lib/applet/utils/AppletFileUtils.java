package com.syvonix.lib.applet.utils;

import android.content.Context;

import java.io.File;

/**
 * Where applet packages live: the base path (app files dir) and one unzip folder per applet.
 */
public final class AppletFileUtils {

    private AppletFileUtils() {
    }

    public static String getBasePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/finapplet";
    }

    public static File getAppletUnzipDir(Context context, String appId) {
        return new File(getBasePath(context) + "/unzip/" + appId);
    }

    /** Unzipped once before: its folder holds the service page. */
    public static boolean isAppletUnzipped(Context context, String appId) {
        return new File(getAppletUnzipDir(context, appId), "service.html").exists();
    }
}
