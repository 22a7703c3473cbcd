/*
 * Shared RxJava success consumer that casts each value to String and discards it.
 */
package com.syvonix.finochatmessage.chat.attach;

final class NoopStringConsumer<T> implements io.reactivex.functions.Consumer<Object> {
    public static final NoopStringConsumer INSTANCE = new NoopStringConsumer<>();

    public final void consume(String str) {
    }

    @Override
    public void accept(Object o) {
        consume((String) o);
    }
}
