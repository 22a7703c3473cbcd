/*
 * Registered as an ARouter route implementing WorkApi; start registers FanPushManager's event
 * listener, and init does nothing with its context.
 */
package com.syvonix.finowork.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;

import com.syvonix.finoworkapi.WorkApi;

import org.jetbrains.annotations.Nullable;

@Route(path = "/finowork/workApi")
public final class WorkApiImpl implements WorkApi {
    @Override
    public void start() {
        FanPushManager.INSTANCE.registerEventListener();
    }

    @Override
    public void init(@Nullable Context context) {

    }
}
