package com.syvonix.finochat.services;

import android.support.v7.app.d_2;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Service that attaches a JS bridge to a web view hosted in the given activity.
 */
public interface IJsBridge extends IProvider {
    void attachTo(@NotNull d_2 activity, @NotNull com.github.a.a.c_2 webView);
}
