/*
 * Sends an implicit broadcast carrying one string extra: an Intent with the given action and extra
 * is passed to Context.sendBroadcast, so any receiver registered for that action gets it. Each of
 * the four arguments is checked first, and a null one throws.
 */
package com.syvonix.finochat.repository;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class BroadcastSender {
    public static final void sendBroadcastExtra(@NotNull Context context, @NotNull String action, @NotNull String extraName, @NotNull String extra) {

        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(extraName, "extraName");
        Intrinsics.checkParameterIsNotNull(extra, "extra");
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(extraName, extra);
        context.sendBroadcast(intent);
    }
}
