/*
 * Routed IJsBridge that attaches a fresh JsBridge2 to the given activity and BridgeWebView on each
 * attachTo call; init does nothing.
 */
package com.syvonix.finchat;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.services.IJsBridge;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Route(path = "/finchat/jsBridge")
public final class JsBridge implements IJsBridge {

    @Override
    public void attachTo(@NotNull AppCompatActivity activity, @NotNull BridgeWebView webView) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(webView, "webView");
        // A new bridge for every call, with no reference kept here afterwards.
        new JsBridge2().attach(activity, webView);
    }

    @Override
    public void init(@Nullable Context context) {
    }
}
