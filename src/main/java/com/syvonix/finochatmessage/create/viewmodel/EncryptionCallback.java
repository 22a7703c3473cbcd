/*
 * Receives the outcome of the request that turns on room encryption, sending success and every
 * error kind to the single handler onEncryptionDone, which gets none of the error details.
 */
package com.syvonix.finochatmessage.create.viewmodel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;

public final class EncryptionCallback implements ApiCallback {

    EncryptionCallback() {
    }

    @Override
    public void onSuccess(Object info) {
        // The cast to Void admits only null, the only value a Void can hold; any other object
        // would throw ClassCastException here.
        onComplete((Void) info);
    }

    public void onComplete(@Nullable Void v) {
        onEncryptionDone();
    }

    @Override
    public void onMatrixError(@NotNull MatrixError matrixError) {
        onEncryptionDone();
    }


    @Override
    public void onNetworkError(@NotNull Exception e) {
        onEncryptionDone();
    }

    @Override
    public void onUnexpectedError(@NotNull Exception e) {
        onEncryptionDone();
    }

    public final void onEncryptionDone() {
    }
}
