/*
 * Routable provider contract whose load call returns a Single emitting an untyped result.
 */
package com.syvonix.finochat.netdisk.api;

import com.alibaba.android.arouter.facade.template.IProvider;

import io.reactivex.Single;

import org.jetbrains.annotations.NotNull;

public interface NetDiskApi extends IProvider {
    @NotNull
    Single<? extends Object> load();
}
