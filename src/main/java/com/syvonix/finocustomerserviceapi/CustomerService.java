package com.syvonix.finocustomerserviceapi;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Router provider contract with one operation that shows customer service from a context,
 * optionally as a dialog, with optional completion and error callbacks.
 */
public interface CustomerService extends IProvider {

    void showCustomerService(@NotNull Context context, boolean showDialog, @Nullable Function0<Unit> complete, @Nullable Function0<Unit> error);

}
