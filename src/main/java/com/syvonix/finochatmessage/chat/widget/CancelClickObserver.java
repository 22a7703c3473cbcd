/*
 * Rx consumer that ignores the emitted item and calls the callback's onCancel.
 * ViewOriginalImageView subscribes it to throttled clicks on its cancel icon.
 */
package com.syvonix.finochatmessage.chat.widget;

import io.reactivex.functions.Consumer;

final class CancelClickObserver<T> implements Consumer<Object> {

    final ViewOriginalImageView.Callback callback;

    CancelClickObserver(ViewOriginalImageView.Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object it) {
        this.callback.onCancel();
    }
}
