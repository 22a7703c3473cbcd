/*
 * Passes each error from the request that closes a task straight to the SingleEmitter it was built
 * with, so the waiting Single fails with that same throwable.
 */
package com.syvonix.finowork.task;

import io.reactivex.SingleEmitter;
import io.reactivex.functions.Consumer;

final class CloseTaskErrorConsumer<T> implements Consumer<Throwable> {

    final SingleEmitter<Boolean> emitter;

    CloseTaskErrorConsumer(SingleEmitter<Boolean> emitter) {
        this.emitter = emitter;
    }

    public final void onError(Throwable it) {
        emitter.onError(it);
    }

    @Override
    public void accept(Throwable it) {
        onError(it);
    }
}
