/*
 * RxJava error handler that writes each Throwable's localized message to the log under the
 * RoomAvatarLoader tag. It holds no state, so one shared instance serves all subscriptions.
 */
package com.syvonix.finochat.repository.avatar.glide;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class LogErrorConsumer implements Consumer<Throwable> {

    public static final LogErrorConsumer instance = new LogErrorConsumer();

    LogErrorConsumer() {
    }

    public final void logError(Throwable it) {
        Log.e("RoomAvatarLoader", it.getLocalizedMessage());
    }

    @Override
    public void accept(Throwable it) {
        logError(it);
    }
}
