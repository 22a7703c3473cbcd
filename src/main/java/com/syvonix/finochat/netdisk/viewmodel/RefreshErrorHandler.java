/*
 * Handles a failed database reload: logs the message, or an empty string when there is none, and
 * posts the throwable to errors. No further reload is tried, and files keeps its previous value.
 */
package com.syvonix.finochat.netdisk.viewmodel;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class RefreshErrorHandler implements Consumer {
    final RefreshAction action;

    RefreshErrorHandler(RefreshAction action) {
        this.action = action;
    }

    public final void handleError(Throwable e) {
        String localizedMessage;
        if (e == null || (localizedMessage = e.getLocalizedMessage()) == null) {
            localizedMessage = "";
        }
        Log.e("FileViwModel", localizedMessage);
        this.action.viewModel.getErrors().postValue(e);
    }

    @Override
    public void accept(Object o) {
        handleError((Throwable) o);
    }
}
