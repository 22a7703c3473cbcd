/*
 * Declares an ARouter provider service that hands out the conversation Fragment and lets callers
 * set or remove it.
 */
package com.syvonix.finochat.conversation.api;

import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.jetbrains.annotations.NotNull;

public interface ConversationService extends IProvider {

    @NotNull
    Fragment getFragment();

    void setFragment(@NotNull Fragment fragment);

    void removeFragment(@NotNull Fragment fragment);
}
