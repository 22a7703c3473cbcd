/*
 * Event bus built on one static PublishSubject behind a single instance. post pushes an event to
 * the current subscribers, and getBus exposes the subject typed as an Observable. A PublishSubject
 * does not replay, so subscribers receive only events posted after they subscribe.
 */
package com.syvonix.finochat.repository.event;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

public final class RxBus {

    public static final RxBus instance = new RxBus();

    private static final io.reactivex.subjects.PublishSubject<Object> bus = io.reactivex.subjects.PublishSubject.create();

    private RxBus() {
    }

    @NotNull
    public final Observable<Object> getBus() {
        io.reactivex.subjects.PublishSubject<Object> subject = bus;
        Intrinsics.checkExpressionValueIsNotNull(subject, "bus");
        return (Observable) subject;
    }

    public final void post(@NotNull Object event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        bus.onNext(event);
    }
}
