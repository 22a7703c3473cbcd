/*
 * Routed service contract that reports the SDK version as a non-null string.
 */
package com.syvonix.finochat.services;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.jetbrains.annotations.NotNull;

public interface ISdkVersion extends IProvider {
    @NotNull
    String getSdkVersion();
}
