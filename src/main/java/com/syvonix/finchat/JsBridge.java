package com.syvonix.finchat;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.syvonix.finochat.services.IJsBridge;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JsBridge implements IJsBridge {

    @Override
    public void attachTo(@NotNull AppCompatActivity activity, @NotNull com.github.a.a.c_2 webView) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(webView, "webView");
        new JsBridgeHandlers().attach(activity, webView);
    }

    @Override
    public void init(@Nullable Context context) {
    }
}
