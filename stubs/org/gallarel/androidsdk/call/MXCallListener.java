// Stand-in for the Matrix client SDK's MXCallListener: only the members this project calls.
package org.gallarel.androidsdk.call;

import android.view.View;

public class MXCallListener implements IMXCallListener {
    @Override
    public void onStateDidChange(String state) {
    }

    @Override
    public void onCallError(String error) {
    }

    @Override
    public void onCallViewCreated(View callView) {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onCallAnsweredElsewhere() {
    }

    @Override
    public void onCallEnd(int aReasonId) {
    }

    @Override
    public void onPreviewSizeChanged(int width, int height) {
    }
}
