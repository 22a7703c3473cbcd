// Stand-in for the Android Support Library's DefaultItemAnimator (no animations are played).
package android.support.v7.widget;

public class DefaultItemAnimator extends SimpleItemAnimator {
}
