package com.syvonix.finoapplet.service.impl;

import android.app.Activity;

import com.syvonix.finoapplet.finoappletapi.AppletListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * One-argument lambda for permission denial; it forwards only to the listener and ignores the
 * activity beyond the null check.
 */
final class PermissionDeniedHandler extends Lambda implements Function1<Activity, Unit> {
    final AppletListener callback;

    PermissionDeniedHandler(AppletListener callback) {
        super(1);
        this.callback = callback;
    }

    public final void onPermissionDenied(@NotNull Activity it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        callback.onPermissionDenied();
    }

    @Override
    public Unit invoke(Activity activity) {
        onPermissionDenied(activity);
        return Unit.INSTANCE;
    }
}
