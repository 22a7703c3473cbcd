/*
 * A shared success handler that discards the FileRsp, so in save only the failure handler does any
 * work. The cast in accept still throws on an item that is not a FileRsp.
 */
package com.syvonix.finochat.repository.netdisk;

import com.syvonix.finochat.model.space.FileRsp;

import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

final class NoOpConsumer<T> implements Consumer {
    public static final NoOpConsumer instance;

    public final void ignore(@NotNull FileRsp it) {
    }

    @Override
    public void accept(Object o) {
        ignore((FileRsp) o);
    }

    static {
        NoOpConsumer consumer = new NoOpConsumer();
        instance = consumer;
    }
}
