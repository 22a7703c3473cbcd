// Stand-in for the Jitsi Meet SDK's ReactActivityLifecycleCallbacks: only the members this project calls.
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands the host activity's lifecycle to the conference views. The stand-in has no React host:
 * destroying the host activity disposes its views; the other calls have nothing to pass on.
 */
public final class ReactActivityLifecycleCallbacks {
    private ReactActivityLifecycleCallbacks() {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** False: no view handles Back, the activity does. */
    public static boolean onBackPressed() {
        return false;
    }

    public static void onHostDestroy(Activity activity) {
        JitsiMeetView.disposeViewsOf(activity);
    }

    public static void onHostPause(Activity activity) {
    }

    public static void onHostResume(Activity activity) {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
