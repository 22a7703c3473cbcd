/*
 * Looks up Activity's hidden convertToTranslucent method by reflection, once per class load, and
 * then invokes it on a given activity. The static block picks the signature for the running API
 * level and caches the Method objects. makeOpaque reads them and does nothing when the lookup
 * failed, and reflection errors in either place are swallowed.
 */
package com.syvonix.finochat.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;

import java.lang.reflect.Method;

@SuppressLint("PrivateApi")
public class ActivityTranslucency {

    /**
     * Stays null below API 19, or when any lookup step throws; makeOpaque treats null as
     * unsupported.
     */
    private static Method convertToTranslucentMethod;
    /**
     * Only set on API 21 and above, where the two-argument signature also takes the activity's
     * ActivityOptions.
     */
    private static Method activityOptionsMethod;

    static {
        // android 4.4 以下不做处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // 按类名后缀在 Activity 的内部类中查找 TranslucentConversionListener
                Class<?> translucentListenerClass = null;
                Class<?>[] classes = Activity.class.getDeclaredClasses();
                // The listener type is matched by simple-name suffix, so the first declared nested
                // class ending in that name is used.
                for (Class<?> cls : classes) {
                    if (cls.getSimpleName().endsWith("TranslucentConversionListener")) {
                        translucentListenerClass = cls;
                        break;
                    }
                }

                if (translucentListenerClass != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        activityOptionsMethod = Activity.class.getDeclaredMethod("getActivityOptions");
                        activityOptionsMethod.setAccessible(true);
                        convertToTranslucentMethod = Activity.class.getDeclaredMethod("convertToTranslucent", translucentListenerClass, ActivityOptions.class);
                    } else {
                        convertToTranslucentMethod = Activity.class.getDeclaredMethod("convertToTranslucent", translucentListenerClass);
                    }
                    convertToTranslucentMethod.setAccessible(true);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * 通过反射调用 Activity 的隐藏方法 convertToTranslucent；找不到该方法时不做任何处理。
     */
    public static void makeOpaque(Activity activity) {
        if (activity == null || null == convertToTranslucentMethod) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Object activityOptions = null;
                if (activityOptionsMethod != null) {
                    activityOptions = activityOptionsMethod.invoke(activity);
                }
                // The listener argument is null; the options come from the activity itself, or are
                // null if the getter was not found.
                convertToTranslucentMethod.invoke(activity, null, activityOptions);
            } else {
                // Wrapping null in an array passes one null argument rather than a null varargs
                // array.
                convertToTranslucentMethod.invoke(activity, new Object[]{null});
            }
        } catch (Throwable ignored) {
        }
    }
}
