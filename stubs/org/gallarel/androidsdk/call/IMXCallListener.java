// Stand-in for the Matrix client SDK's IMXCallListener: only the members this project calls.
package org.gallarel.androidsdk.call;

import android.view.View;

/** Told how a call goes. */
public interface IMXCallListener {
    void onStateDidChange(String state);

    void onCallError(String error);

    void onCallViewCreated(View callView);

    void onReady();

    void onCallAnsweredElsewhere();

    void onCallEnd(int aReasonId);

    void onPreviewSizeChanged(int width, int height);
}
