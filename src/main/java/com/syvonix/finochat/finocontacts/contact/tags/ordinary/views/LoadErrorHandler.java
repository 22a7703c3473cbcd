package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import com.syvonix.finochat.util.AppLogger;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

final class LoadErrorHandler<T> implements Consumer {
    public static final LoadErrorHandler INSTANCE = new LoadErrorHandler();

    /**
     * Logs the localized message; a throwable with a null message is logged by its string form
     * instead.
     */
    public final void logError(Throwable it) {
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        String message = it.getLocalizedMessage() != null ? it.getLocalizedMessage() : it.toString();
        Intrinsics.checkExpressionValueIsNotNull(message, "it.localizedMessage");
        AppLogger.logError("TagsTypesFragment", message);
    }

    @Override
    public void accept(Object error) {
        this.logError((Throwable) error);
    }
}
