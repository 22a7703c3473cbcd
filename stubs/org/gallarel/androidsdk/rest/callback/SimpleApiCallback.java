// Stand-in for the Matrix client SDK's SimpleApiCallback: only the members this project calls.
package org.gallarel.androidsdk.rest.callback;

import android.app.Activity;
import android.widget.Toast;

import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.util.Log;

/** Callback whose failure methods log, or forward to a given failure callback. */
public class SimpleApiCallback<T> implements ApiCallback<T> {
    private static final String LOG_TAG = "SimpleApiCallback";
    private ApiFailureCallback failureCallback;
    private Activity activity;

    public SimpleApiCallback() {
    }

    public SimpleApiCallback(ApiFailureCallback failureCallback) {
        this.failureCallback = failureCallback;
    }

    /** Failures are shown to the user of this activity as a toast. */
    public SimpleApiCallback(Activity activity) {
        this.activity = activity;
    }

    private boolean toast(final String message) {
        if (activity == null) {
            return false;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
        return true;
    }

    @Override
    public void onSuccess(T info) {
    }

    @Override
    public void onNetworkError(Exception e) {
        if (failureCallback != null) {
            failureCallback.onNetworkError(e);
        } else if (!toast(e.getLocalizedMessage())) {
            Log.e(LOG_TAG, "Network error: " + e.getMessage(), e);
        }
    }

    @Override
    public void onMatrixError(MatrixError e) {
        if (failureCallback != null) {
            failureCallback.onMatrixError(e);
        } else if (!toast(e.getLocalizedMessage())) {
            Log.e(LOG_TAG, "Matrix error: " + e.getMessage() + " - " + e.errcode);
        }
    }

    @Override
    public void onUnexpectedError(Exception e) {
        if (failureCallback != null) {
            failureCallback.onUnexpectedError(e);
        } else if (!toast(e.getLocalizedMessage())) {
            Log.e(LOG_TAG, "Unexpected error: " + e.getMessage(), e);
        }
    }
}
