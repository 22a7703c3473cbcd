/*
 * Static helpers about the app's own package: its label, icon, version name and Android ID, the
 * device model and device-info JSON, and launch intents. cacheLaunchIntent stores an intent aimed
 * at the activity on top of the app's task at that moment. getLaunchIntent and isLaunchActivity
 * prefer that cached intent and otherwise fall back to the package's launcher intent. Most lookups
 * catch exceptions, print the stack trace and return null.
 */
package com.syvonix.finochat.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;

import com.syvonix.finochat.model.account.FCDeviceInfo;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class AppUtils {

    /**
     * Set at most once by cacheLaunchIntent and never cleared in this class.
     */
    private static Intent cachedLaunchIntent;

    public static Intent getLaunchIntent(Context context) {
        // When nothing is cached, a fresh launcher intent is built on every call and is not
        // stored.
        return cachedLaunchIntent != null ? cachedLaunchIntent : createLaunchIntent(context);
    }

    /**
     * The OS and platform fields are both "Android"; the timestamp is the current time in
     * milliseconds.
     */
    public static String getDeviceInfoJson() {
        FCDeviceInfo deviceInfo = new FCDeviceInfo(
                "Android", getDeviceModel(), "Android", System.currentTimeMillis()
        );
        return ChatHelper.toJson(deviceInfo);
    }

    public static String getAppLabel(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares fully qualified class names; returns false when there is no intent or it has no
     * component.
     */
    public static boolean isLaunchActivity(Activity activity) {
        Intent intent = getLaunchIntent(activity);
        String launchIntentActivity;
        if (intent == null || intent.getComponent() == null) {
            launchIntentActivity = null;
        } else {
            launchIntentActivity = intent.getComponent().getClassName();
        }
        return activity.getClass().getName().equals(launchIntentActivity);
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Drawable icon;
        try {
            icon = packageManager.getApplicationIcon(packageName);
            return icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Avoids repeating the maker's name. Manufacturer "Acme" with model "Z1" gives "Acme Z1",
     * while model "Acme Z1" is returned as it is. The prefix check is case-sensitive.
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * If no matching task is found, the cached intent has a null component. isLaunchActivity then
     * returns false, and later calls do not retry because the field is no longer null.
     */
    public static void cacheLaunchIntent(Context context) {
        if (cachedLaunchIntent == null) {
            ComponentName topActivity = getTopActivity(context);
            cachedLaunchIntent = new Intent();
            cachedLaunchIntent.setComponent(topActivity);
        }
    }

    public static boolean isTopActivity(Activity activity) {
        ComponentName activityName = getTopActivity(activity);
        if (activityName != null) {
            String className = activityName.getClassName();
            return activity.getClass().getName().equals(className);
        }
        return false;
    }

    /**
     * Returns the top activity of the first running task whose base activity belongs to this
     * package, or null if there is none or the lookup throws.
     */
    public static ComponentName getTopActivity(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        try {
            for (ActivityManager.RunningTaskInfo taskInfo : activityManager.getRunningTasks(Integer.MAX_VALUE)) {
                if (Objects.equals(taskInfo.baseActivity.getPackageName(), context.getPackageName())) {
                    return taskInfo.topActivity;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Clearing the package leaves the intent matched by component alone. NEW_TASK lets it be
     * started from a non-activity context, and RESET_TASK_IF_NEEDED brings an existing task to the
     * front in its launch state.
     */
    public static Intent createLaunchIntent(Context context) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                intent.setPackage(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @NotNull
    public static String getVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * CLEAR_TASK finishes the activities already in the task, so the launcher activity starts
     * fresh. Nothing happens when the package has no launch intent.
     */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Returns the per-device ANDROID_ID string from secure settings.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
