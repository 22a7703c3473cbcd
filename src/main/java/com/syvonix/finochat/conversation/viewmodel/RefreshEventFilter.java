/*
 * RxBus filter that passes only ContactsRefreshEvent instances, so the cast after it in
 * subscribeToRefreshEvents is always valid; one shared INSTANCE serves every subscription.
 */
package com.syvonix.finochat.conversation.viewmodel;

import com.syvonix.finochat.repository.event.ContactsRefreshEvent;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

public final class RefreshEventFilter<T>
implements Predicate<Object> {
    public static final RefreshEventFilter INSTANCE;

    static {
        RefreshEventFilter refreshEventFilter;
        INSTANCE = refreshEventFilter = new RefreshEventFilter();
    }

    @Override
    public final boolean test(@NotNull Object object) {
        return object instanceof ContactsRefreshEvent;
    }
}
