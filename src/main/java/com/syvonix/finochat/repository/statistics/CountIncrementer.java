/*
 * Callback for count rows that adds one to the integer counter stored under a given params key,
 * wrapped as a Kotlin one-argument function so updateEvent can invoke it.
 */
package com.syvonix.finochat.repository.statistics;

import com.syvonix.finochat.model.db.StatisticsEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class CountIncrementer extends Lambda implements Function1 {
    final String key;

    CountIncrementer(String key) {
        super(1);
        this.key = key;
    }

    public final void increment(@NotNull StatisticsEvent event) {
        Number count = (Number) event.getParams().get(key);
        // A missing key starts from zero, so the first call stores 1; an existing 4 becomes 5,
        // always stored back as an Integer.
        int newCount = (count != null ? count.intValue() : 0) + 1;
        event.getParams().put(key, newCount);
    }

    @Override
    public Object invoke(Object event) {
        increment((StatisticsEvent) event);
        return Unit.INSTANCE;
    }
}
