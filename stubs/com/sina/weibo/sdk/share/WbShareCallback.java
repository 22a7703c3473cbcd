// Stand-in for the Weibo SDK's WbShareCallback: only the members this project calls.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
