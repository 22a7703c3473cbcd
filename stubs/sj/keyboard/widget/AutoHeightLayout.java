// Stand-in for XhsEmoticonsKeyboard's AutoHeightLayout (with the navigation-bar callbacks of the
// fork this project uses): only the members this project calls. Watches the window's visible frame
// and reports the soft keyboard popping (with its height) and closing, and the navigation bar
// appearing or going; the layout's height can be capped with updateMaxParentHeight.
package sj.keyboard.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import sj.keyboard.utils.EmoticonsKeyboardUtils;

public abstract class AutoHeightLayout extends RelativeLayout {
    /** Smallest bottom inset taken as a soft keyboard rather than a navigation bar. */
    private static final int MIN_KEYBOARD_DP = 100;

    protected final Context mContext;
    /** Height of the window's root view: the room the keyboard and the layout share. */
    protected int mScreenHeight;
    protected int mMaxParentHeight;
    protected int mSoftKeyboardHeight;
    protected boolean mIsSoftKeyboardPop;
    private int mNavBarHeight;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::checkInsets;

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mSoftKeyboardHeight = EmoticonsKeyboardUtils.getDefKeyboardHeight(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getRootView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    private void checkInsets() {
        View root = getRootView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        mScreenHeight = root.getHeight();
        int inset = mScreenHeight - frame.bottom;
        int minKeyboard = (int) (MIN_KEYBOARD_DP * getResources().getDisplayMetrics().density);
        if (inset > minKeyboard) {
            int keyboardHeight = inset - mNavBarHeight;
            if (!mIsSoftKeyboardPop || keyboardHeight != mSoftKeyboardHeight) {
                mIsSoftKeyboardPop = true;
                if (keyboardHeight != mSoftKeyboardHeight) {
                    mSoftKeyboardHeight = keyboardHeight;
                    EmoticonsKeyboardUtils.setDefKeyboardHeight(mContext, keyboardHeight);
                    onSoftKeyboardHeightChanged(keyboardHeight);
                }
                OnSoftPop(keyboardHeight);
            }
        } else {
            if (mIsSoftKeyboardPop) {
                mIsSoftKeyboardPop = false;
                OnSoftClose();
            }
            if (inset != mNavBarHeight) {
                mNavBarHeight = Math.max(inset, 0);
                if (mNavBarHeight > 0) {
                    onVirtualNavBarPopped(mNavBarHeight);
                } else {
                    onVirtualNavBarClosed();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxParentHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
                && MeasureSpec.getSize(heightMeasureSpec) > mMaxParentHeight) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxParentHeight, MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void updateMaxParentHeight(int maxParentHeight) {
        this.mMaxParentHeight = maxParentHeight;
    }

    public boolean isSoftKeyboardPop() {
        return mIsSoftKeyboardPop;
    }

    public void OnSoftPop(int height) {
    }

    public void OnSoftClose() {
    }

    public abstract void onSoftKeyboardHeightChanged(int height);

    public void onVirtualNavBarPopped(int height) {
    }

    public void onVirtualNavBarClosed() {
    }

    public int getVirtualNavBarHeight() {
        return mNavBarHeight;
    }

    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }
}
