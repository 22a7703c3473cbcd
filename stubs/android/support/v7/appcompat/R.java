// Stand-in for the Android Support Library's appcompat R: the attribute the project reads, mapped to
// the framework attribute of the same role.
package android.support.v7.appcompat;

public final class R {
    public static final class attr {
        public static final int seekBarStyle = android.R.attr.seekBarStyle;
    }
}
