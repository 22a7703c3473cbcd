// Stand-in for the Android Support Library's AppCompatDelegate: the one static switch the project
// sets (vector drawables from resources load natively on the framework, so it is only recorded).
package android.support.v7.app;

public abstract class AppCompatDelegate {
    private static boolean compatVectorFromResourcesEnabled;

    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
        compatVectorFromResourcesEnabled = enabled;
    }

    public static boolean isCompatVectorFromResourcesEnabled() {
        return compatVectorFromResourcesEnabled;
    }
}
