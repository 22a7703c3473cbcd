/*
 * Routed service contract that hooks a JavaScript bridge into a BridgeWebView hosted by the given
 * activity.
 */
package com.syvonix.finochat.services;

import android.support.v7.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.jetbrains.annotations.NotNull;

public interface IJsBridge extends IProvider {
    void attachTo(@NotNull AppCompatActivity activity, @NotNull BridgeWebView webView);
}
