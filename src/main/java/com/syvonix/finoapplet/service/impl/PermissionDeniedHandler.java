/*
 * Runs when startApplet's fine location request is refused and reports failure to the listener
 * without any detail about the refusal.
 */
package com.syvonix.finoapplet.service.impl;

import com.syvonix.finoapplet.finoappletapi.AppletListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Zero-argument lambda for permission denial; it forwards only to the listener.
 */
final class PermissionDeniedHandler extends Lambda<Unit> implements Function0<Unit> {
    final AppletListener callback;

    PermissionDeniedHandler(AppletListener callback) {
        super(0);
        this.callback = callback;
    }

    public final void onPermissionDenied() {
        callback.onFailure();
    }

    /**
     * Returns Unit because the function type requires a value.
     */
    @Override
    public Unit invoke() {
        onPermissionDenied();
        return Unit.INSTANCE;
    }
}
