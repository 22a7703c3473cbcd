package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import com.syvonix.finochat.util.AppLogger;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

final class LoadErrorHandler<T> implements Consumer {
    public static final LoadErrorHandler INSTANCE = new LoadErrorHandler();

    /**
     * Logs only the localized message; a throwable with a null message fails the non-null check
     * here.
     */
    public final void logError(Throwable it) {
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        String message = it.getLocalizedMessage();
        Intrinsics.checkExpressionValueIsNotNull(message, "it.localizedMessage");
        AppLogger.logError("TagsTypesFragment", message);
    }

    @Override
    public void accept(Object error) {
        this.logError((Throwable) error);
    }
}
