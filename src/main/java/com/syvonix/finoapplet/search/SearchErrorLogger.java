/*
 * Error callback for the name-search subscription in AppletSearchHelper.searchAppletsByName:
 * accept casts the failure to Throwable, and logError writes its localized message under the
 * AppletHelper tag.
 */
package com.syvonix.finoapplet.search;

import com.syvonix.finochat.util.AppLogger;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

final class SearchErrorLogger<T> implements Consumer {
    public static final SearchErrorLogger INSTANCE = new SearchErrorLogger();

    @Override
    public void accept(Object input) {
        this.logError((Throwable) input);
    }

    public final void logError(Throwable it) {
        AppLogger.LogDelegate logDelegate = AppLogger.logger;
        // A null throwable fails this check with an exception instead of being logged.
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        logDelegate.logError("AppletHelper", "searchAppletsByName : " + it.getLocalizedMessage());
    }
}
