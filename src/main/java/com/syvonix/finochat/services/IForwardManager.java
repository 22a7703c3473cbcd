package com.syvonix.finochat.services;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.syvonix.finochat.model.forward.BaseForwardModel;

import org.jetbrains.annotations.NotNull;

/**
 * Forwards a message model from the given activity.
 */
public interface IForwardManager extends IProvider {

    void forward(@NotNull Activity activity, @NotNull BaseForwardModel model);
}
