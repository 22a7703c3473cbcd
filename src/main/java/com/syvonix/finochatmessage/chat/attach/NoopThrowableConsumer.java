/*
 * Shared RxJava error consumer that casts each error to Throwable and silently drops it.
 */
package com.syvonix.finochatmessage.chat.attach;

final class NoopThrowableConsumer<T> implements io.reactivex.functions.Consumer<Object> {
    public static final NoopThrowableConsumer INSTANCE = new NoopThrowableConsumer<>();

    public final void consume(Throwable th) {
    }

    @Override
    public void accept(Object o) {
        consume((Throwable) o);
    }
}
