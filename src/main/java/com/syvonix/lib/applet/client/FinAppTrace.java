/*
 * Logging and process helpers used across the library. Every log method forwards to
 * android.util.Log with either a caller-supplied tag or "FinAppTrace". isMainProcess finds the
 * current process name by matching this pid among the running processes and compares it with the
 * package name. FinAppClient uses it to start the service in one process only.
 */
package com.syvonix.lib.applet.client;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class FinAppTrace {

    /**
     * If several entries share the pid, the last one wins. If none matches, the result stays the
     * empty string, which isMainProcess treats as not the main process.
     */
    public static String getProcessName(Context context) {
        int pid = Process.myPid();
        String mProcessName = "";
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager am = (ActivityManager) manager;
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.pid == pid) {
                mProcessName = process.processName;
            }
        }
        return mProcessName;
    }

    /**
     * Prints the top-level trace and then each cause's own trace in turn. Any failure while
     * formatting is logged and replaced by a fixed message.
     */
    private static String getStackTraceText(Throwable e) {
        try {
            StringWriter stringWriter = new StringWriter();
            PrintWriter writer = new PrintWriter(stringWriter);
            e.printStackTrace(writer);
            Throwable cause = e.getCause();
            while (cause != null) {
                cause.printStackTrace(writer);
                cause = cause.getCause();
            }
            writer.close();
            return stringWriter.toString();
        } catch (Throwable throwable) {
            logError("class FinAppTrace.java - method getAllStackInformation(Throwable) catch error " + throwable);
            return "unknown: get stack information error";
        }
    }

    private static final String TAG = "FinAppTrace";

    public static void debug(String dbg) {
        logDebug(TAG, dbg);
    }

    public static void logException(String tag, Exception ex) {
        logErrorWithTag(tag, getStackTraceText(ex));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(String msg) {
        logErrorWithTag(TAG, msg);
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        // The null test never fires with the shown getProcessName, which returns either a name or
        // the empty string.
        return processName == null || processName.equals(context.getPackageName());
    }

    public static void logErrorWithTag(String tag, String msg) {
        Log.e(tag, msg);
    }
}
