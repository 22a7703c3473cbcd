/*
 * Error handler for the background build in RoomAvatarHelper.loadDefaultInto. It logs the
 * throwable's localized message under the RoomAvatarHelper tag and leaves the target view
 * untouched.
 */
package com.syvonix.finochat.repository.room.avatar;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

import org.gallarel.androidsdk.util.Log;

final class ErrorLogger<T> implements Consumer<Throwable> {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    ErrorLogger() {
    }

    @Override
    public final void accept(Throwable it) {
        Intrinsics.checkExpressionValueIsNotNull((Object) it, "it");
        Log.e("RoomAvatarHelper", it.getLocalizedMessage());
    }
}
