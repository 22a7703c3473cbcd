// Stand-in for the Android Support Library's ViewCompat: the framework View calls.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static void requestApplyInsets(View view) {
        view.requestApplyInsets();
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }
}
