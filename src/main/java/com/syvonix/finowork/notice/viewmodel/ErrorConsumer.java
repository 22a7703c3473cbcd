/*
 * Shared RxJava error consumer: accept casts each value to Throwable and passes it to onError,
 * whose body is empty.
 */
package com.syvonix.finowork.notice.viewmodel;

import io.reactivex.functions.Consumer;

final class ErrorConsumer<T> implements Consumer {
    public static final ErrorConsumer instance = new ErrorConsumer();

    public final void onError(Throwable throwable) {
    }

    public void accept(Object value) {
        this.onError((Throwable)value);
    }
}
