/*
 * Receives the result of creating a voice or video call in the activity's room and turns failures
 * into log lines and a toast. Crypto errors about unknown devices instead prompt verification and
 * then retry through CreateCallAction, which reuses this callback. Other errors post a
 * CallErrorToast to the UI thread. Success does nothing beyond the null check.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views;

import android.content.Context;
import android.view.View;

import com.syvonix.finochat.repository.matrix.RoomUtilsKt;
import com.syvonix.finochat.util.AppLogger;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.call.IMXCall;
import org.gallarel.androidsdk.crypto.MXCryptoError;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;

public final class IpCallCallback implements ApiCallback<IMXCall> {
    /**
     * CallErrorToast and CreateCallAction read this for the activity context, session and room id.
     */
    final FriendInfoActivityNew activity;
    /**
     * The clicked button; its id decides between video and voice when a call is retried.
     */
    final View view;

    IpCallCallback(FriendInfoActivityNew activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Going through runOnUiThread lets the toast appear whichever thread delivers the callback.
     */
    private final void showError(String message) {
        this.activity.runOnUiThread(new CallErrorToast(this, message));
    }

    public void onCallCreated(@NotNull IMXCall call) {
        Intrinsics.checkParameterIsNotNull(call, "call");
    }

    @Override
    public void onMatrixError(@NotNull MatrixError e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        AppLogger.logger.logVerbose(FriendInfoActivityNew.getTag(this.activity), "## startIpCall(): onMatrixError Msg=" + e.getLocalizedMessage());
        // errcode is compared with equals to the literal "UNKNOWN_DEVICES_CODE"; only a crypto
        // error with exactly that code goes to verification, and every other MatrixError reaches
        // the toast.
        if (e instanceof MXCryptoError && Intrinsics.areEqual((Object) "UNKNOWN_DEVICES_CODE", (Object) ((MXCryptoError) e).errcode)) {
            RoomUtilsKt.verifyUnknownDevices((Context) this.activity, (MXCryptoError) e, (Function0) (new CreateCallAction(this)));
        } else {
            String localizedMessage = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
            // An error with no localized message is shown by its string form instead.
            Intrinsics.checkExpressionValueIsNotNull(localizedMessage, "e.localizedMessage");
            this.showError(localizedMessage);
        }

    }

    @Override
    public void onNetworkError(@NotNull Exception e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        AppLogger.logger.logVerbose(FriendInfoActivityNew.getTag(this.activity), "## startIpCall(): onNetworkError Msg=" + e.getLocalizedMessage());
        String localizedMessage = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
        // A null localized message is replaced by the error's string form.
        Intrinsics.checkExpressionValueIsNotNull(localizedMessage, "e.localizedMessage");
        this.showError(localizedMessage);
    }

    @Override
    public void onSuccess(IMXCall call) {
        this.onCallCreated(call);
    }

    @Override
    public void onUnexpectedError(@NotNull Exception e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        AppLogger.logger.logVerbose(FriendInfoActivityNew.getTag(this.activity), "## startIpCall(): onUnexpectedError Msg=" + e.getLocalizedMessage());
        // As in the other error paths, toString is used when the exception has no localized
        // message.
        String localizedMessage = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
        Intrinsics.checkExpressionValueIsNotNull(localizedMessage, "e.localizedMessage");
        this.showError(localizedMessage);
    }
}
