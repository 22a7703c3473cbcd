package com.syvonix.finochat.repository.event;

import kotlin.jvm.internal.Intrinsics;

import io.b.s;

import org.jetbrains.annotations.NotNull;

/**
 * Process-wide event bus: every post goes to one shared subject that all subscribers observe.
 */
public final class RxBus {

    public static final RxBus instance = new RxBus();

    private static final io.b.k.b_2<Object> bus = io.b.k.b_2.a();

    private RxBus() {
    }

    @NotNull
    public final s<Object> getBus() {
        io.b.k.b_2<Object> subject = bus;
        Intrinsics.a(subject, "bus");
        return (s) subject;
    }

    public final void post(@NotNull Object event) {
        Intrinsics.b(event, "event");
        // Events are delivered on the poster's thread.
        bus.onNext(event);
    }
}
