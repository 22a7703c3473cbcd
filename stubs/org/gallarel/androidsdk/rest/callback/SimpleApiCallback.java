// Stand-in for the Matrix client SDK's SimpleApiCallback: only the members this project calls.
package org.gallarel.androidsdk.rest.callback;

import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.util.Log;

/** Callback whose failure methods log, or forward to a given failure callback. */
public class SimpleApiCallback<T> implements ApiCallback<T> {
    private static final String LOG_TAG = "SimpleApiCallback";
    private ApiFailureCallback failureCallback;

    public SimpleApiCallback() {
    }

    public SimpleApiCallback(ApiFailureCallback failureCallback) {
        this.failureCallback = failureCallback;
    }

    @Override
    public void onSuccess(T info) {
    }

    @Override
    public void onNetworkError(Exception e) {
        if (failureCallback != null) {
            failureCallback.onNetworkError(e);
        } else {
            Log.e(LOG_TAG, "Network error: " + e.getMessage(), e);
        }
    }

    @Override
    public void onMatrixError(MatrixError e) {
        if (failureCallback != null) {
            failureCallback.onMatrixError(e);
        } else {
            Log.e(LOG_TAG, "Matrix error: " + e.getMessage() + " - " + e.errcode);
        }
    }

    @Override
    public void onUnexpectedError(Exception e) {
        if (failureCallback != null) {
            failureCallback.onUnexpectedError(e);
        } else {
            Log.e(LOG_TAG, "Unexpected error: " + e.getMessage(), e);
        }
    }
}
