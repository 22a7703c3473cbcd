/*
 * Logs errors from the finish-event subscription under the "video" tag, with a prefix naming that
 * subscription, and serves as its error consumer.
 */
package com.syvonix.finovideochat.widget.singlecall2;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class ErrorLogger<T>
implements Consumer {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    public final void logError(Throwable throwable) {
        String tag = "video";
        String prefix = "observe FinishSingleCallActivityEvent : ";
        Intrinsics.checkExpressionValueIsNotNull((Object)throwable, "it");
        Log.e(tag, prefix + throwable.getLocalizedMessage());
    }

    @Override
    public void accept(Object object) {
        // The cast assumes only Throwables reach this consumer, as is the case for an error
        // callback.
        this.logError((Throwable)object);
    }
}
