/*
 * Receives FinAppClient's init result and ignores both success and failure, so initialize never
 * learns whether setup worked.
 */
package com.syvonix.finoapplet.service.impl;

import com.syvonix.lib.applet.interfaces.ResultCallback;

import org.jetbrains.annotations.Nullable;

public final class NoopCallback implements ResultCallback<Object> {
    NoopCallback() {
    }

    @Override
    public void onSuccess(@Nullable Object data) {}

    @Override
    public void onFailure(int code, @Nullable String message) {}
}
