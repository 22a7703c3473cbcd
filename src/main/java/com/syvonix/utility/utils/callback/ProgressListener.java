/*
 * Reports a failure with progress, total and message, or completion.
 */
package com.syvonix.utility.utils.callback;

public interface ProgressListener {
    void onFailure(int progress, int total, String message);

    void onFinish();
}
