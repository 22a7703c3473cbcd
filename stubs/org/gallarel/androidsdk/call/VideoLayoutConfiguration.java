// Stand-in for the Matrix client SDK's VideoLayoutConfiguration: only the members this project calls.
package org.gallarel.androidsdk.call;

import java.io.Serializable;

/** Where the local video preview sits, in percent of the screen. */
public class VideoLayoutConfiguration implements Serializable {
    public static final int INVALID_VALUE = -1;

    public int mX;
    public int mY;
    public int mWidth;
    public int mHeight;
    public int mDisplayWidth;
    public int mDisplayHeight;
    public boolean mIsPortrait;

    public VideoLayoutConfiguration() {
        this(INVALID_VALUE, INVALID_VALUE, INVALID_VALUE, INVALID_VALUE, INVALID_VALUE, INVALID_VALUE);
    }

    public VideoLayoutConfiguration(int aX, int aY, int aWidth, int aHeight, int aDisplayWidth, int aDisplayHeight) {
        mX = aX;
        mY = aY;
        mWidth = aWidth;
        mHeight = aHeight;
        mDisplayWidth = aDisplayWidth;
        mDisplayHeight = aDisplayHeight;
    }
}
