/*
 * Passes each error from the request that marks a task finished straight to the SingleEmitter it
 * was built with. accept only delegates to onError, which calls emitter.onError.
 */
package com.syvonix.finowork.task;

import io.reactivex.SingleEmitter;
import io.reactivex.functions.Consumer;

final class FinishTaskErrorConsumer<T> implements Consumer<Throwable> {

    final SingleEmitter<Boolean> emitter;

    FinishTaskErrorConsumer(SingleEmitter<Boolean> emitter) {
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
