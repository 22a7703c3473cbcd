// Part of the in-process homeserver stand-in: runs a request against it and answers the callback
// on the main looper, as the SDK's REST clients do.
package org.gallarel.androidsdk.stub;

import android.os.Handler;
import android.os.Looper;

import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.util.Log;

public final class ServerCall {
    /** A request to the in-process homeserver. */
    public interface Request<T> {
        T run();
    }

    /** Told of every refused access token (to ask the user to log in again). */
    public interface TokenErrorListener {
        void onTokenError(String errcode);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ServerCall() {
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static <T> void run(Request<T> request, ApiCallback<T> callback) {
        run(request, callback, null);
    }

    /** Runs the request now; its answer or error reaches the callback (which may be null) later. */
    public static <T> void run(Request<T> request, ApiCallback<T> callback, TokenErrorListener tokenErrorListener) {
        try {
            final T result = request.run();
            if (callback != null) {
                MAIN.post(() -> callback.onSuccess(result));
            }
        } catch (ServerError e) {
            Log.e("ServerCall", "request failed: " + e.getMessage());
            if (tokenErrorListener != null && ("M_UNKNOWN_TOKEN".equals(e.error.errcode) || "M_PWD_CHANGE_KICK".equals(e.error.errcode))) {
                MAIN.post(() -> tokenErrorListener.onTokenError(e.error.errcode));
            }
            if (callback != null) {
                MAIN.post(() -> callback.onMatrixError(e.error));
            }
        } catch (RuntimeException e) {
            Log.e("ServerCall", "request failed", e);
            if (callback != null) {
                MAIN.post(() -> callback.onUnexpectedError(e));
            }
        }
    }
}
