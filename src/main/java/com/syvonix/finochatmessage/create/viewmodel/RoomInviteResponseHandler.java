/*
 * Maps the HTTP response of the group-invitation request onto an ApiCallback. Status 200 is
 * reported as success with a null result; any other status is reported as an unexpected error
 * carrying the response's text form, and is then logged.
 */
package com.syvonix.finochatmessage.create.viewmodel;

import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.rest.callback.ApiCallback;

import retrofit2.Response;

final class RoomInviteResponseHandler<T> implements Consumer<Response<Void>> {
    final ApiCallback callback;

    RoomInviteResponseHandler(ApiCallback callback) {
        this.callback = callback;
    }

    public final void handleResponse(Response<Void> it) {
        int code = it.code();
        // Only exactly 200 counts as success; a 201 or 204 takes the error path.
        if (code == 200) {
            callback.onSuccess(null);
            AppLogger.logger.logDebug("RoomCreateViewModel", "roomToRoomInvite() -  success.");
            return;
        }

        callback.onUnexpectedError(new Exception(it.toString()));
        // For 400 and 500 only the response itself is logged; other codes also log the error and
        // success bodies, with "None" for a missing one.
        if (code == 400 || code == 500) {
            AppLogger.logger.logVerbose("RoomCreateViewModel", "roomToRoomInvite() - failed. Msg: " + it);
            return;
        }

        Object errorBody = it.errorBody();
        Object body = it.body();
        StringBuilder message = new StringBuilder()
                .append("roomToRoomInvite(): ")
                .append("Error: ")
                .append(errorBody != null ? errorBody : "None")
                .append("; ")
                .append("Success: ")
                .append(body != null ? body : "None")
                .append('.');
        AppLogger.logger.logVerbose("RoomCreateViewModel", message.toString());
    }

    @Override
    public void accept(Response<Void> response) {
        this.handleResponse(response);
    }
}
