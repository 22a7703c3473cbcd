package com.syvonix.finochat.conversation.api;

import android.support.v4.app.h;

import com.alibaba.android.arouter.facade.template.c_2;

import org.jetbrains.annotations.NotNull;

/**
 * The fragment type is used as it stands; callers get, set and remove one non-null fragment.
 */
public interface ConversationService extends c_2 {

    @NotNull
    h getFragment();

    void setFragment(@NotNull h fragment);

    void removeFragment(@NotNull h fragment);
}
