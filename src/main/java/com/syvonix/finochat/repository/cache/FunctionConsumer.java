package com.syvonix.finochat.repository.cache;

import kotlin.jvm.functions.Function1;

import io.reactivex.functions.Consumer;

// Lets a Kotlin function be used where an Rx consumer is expected.
final class FunctionConsumer implements Consumer {

    private final Function1 function;

    @Override
    public final void accept(Object value) {
        // The function's return value is dropped, because a consumer returns nothing.
        this.function.invoke(value);
    }

    FunctionConsumer(Function1 function) {
        super();
        this.function = function;
    }
}
