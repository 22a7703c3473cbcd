/*
 * Adapts an RxJava error from the group-invitation request to the ApiCallback contract: the
 * throwable is wrapped in an Exception, reported as a network error, and then logged with its
 * stack.
 */
package com.syvonix.finochatmessage.create.viewmodel;

import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.rest.callback.ApiCallback;

final class RoomInviteErrorHandler<T> implements Consumer<Throwable> {
    final ApiCallback callback;

    RoomInviteErrorHandler(ApiCallback callback) {
        this.callback = callback;
    }

    public final void handleError(Throwable it) {
        callback.onNetworkError(new Exception(it));
        AppLogger.logger.logErrorWithThrowable("RoomCreateViewModel", "roomToRoomInvite()", it);
    }

    @Override
    public void accept(Throwable throwable) {
        this.handleError(throwable);
    }
}
