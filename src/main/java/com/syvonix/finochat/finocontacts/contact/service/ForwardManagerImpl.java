package com.syvonix.finochat.finocontacts.contact.service;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.app.Activity;
import android.content.Context;

import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity;
import com.syvonix.finochat.model.forward.BaseForwardModel;
import com.syvonix.finochat.services.IForwardManager;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the forward screen for a payload; needs no setup.
 */
@Route(path = "/finocontacts/service/forwardManager")
public final class ForwardManagerImpl implements IForwardManager {

    /**
     * Nothing to initialise; the context is ignored.
     */
    @Override
    public void init(@Nullable Context context) {

    }

    @Override
    public void forward(@NotNull Activity activity, @NotNull BaseForwardModel payload) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(payload, "payload");
        // The activity is used as the launch context, so the forward screen starts on its task.
        ForwardActivity.Companion.start((Context)activity, payload);
    }


}
