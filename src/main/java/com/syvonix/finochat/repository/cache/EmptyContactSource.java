/*
 * Failing source used by fetchContact when there is no user id. Each subscriber gets an error at
 * once, so the contacts API is never called and the failure ends in the error handler.
 */
package com.syvonix.finochat.repository.cache;

import com.syvonix.finochat.model.db.GroupBusiness;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.jetbrains.annotations.NotNull;

final class EmptyContactSource<T> implements ObservableOnSubscribe<GroupBusiness> {

    public static final EmptyContactSource INSTANCE = new EmptyContactSource();

    @Override
    public final void subscribe(@NotNull ObservableEmitter<GroupBusiness> it) {
        it.onError((Throwable)(new Throwable("ContactManager.fetchContact(sendUIEvent: Boolean), userId " + "must not be null.")));
    }

}
