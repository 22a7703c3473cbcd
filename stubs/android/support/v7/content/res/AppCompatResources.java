// Stand-in for the Android Support Library's AppCompatResources: drawables from the framework Context.
package android.support.v7.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {
    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    private AppCompatResources() {
    }
}
