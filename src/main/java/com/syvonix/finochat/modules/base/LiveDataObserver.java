/*
 * Adapts a Kotlin one-argument function to a LiveData Observer: each change is forwarded to the
 * block, and a null value throws a NullPointerException before the block is called.
 */
package com.syvonix.finochat.modules.base;

import android.arch.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.Nullable;

final class LiveDataObserver<T> implements Observer<T> {
    final Function1 $block;

    LiveDataObserver(Function1 block) {
        this.$block = block;
    }

    @Override
    public final void onChanged(@Nullable T it) {
        Function1 block = this.$block;
        Object value = it;
        if(it == null) {
            Intrinsics.throwNpe();
        }

        block.invoke(value);
    }
}
