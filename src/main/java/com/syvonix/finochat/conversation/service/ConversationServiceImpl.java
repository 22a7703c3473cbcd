package com.syvonix.finochat.conversation.service;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.conversation.api.ConversationService;
import com.syvonix.finochat.conversation.view.ConversationFragment;

import org.jetbrains.annotations.NotNull;

/**
 * The conversation provider behind IChatUIManager: getFragment hands out the home conversation
 * list; setFragment serves locateToNextChatWithUnreadMessages and removeFragment serves
 * notifyConversationDataChanged on a list handed out before.
 */
@Route(path = "/finoconversation/conversationService")
public final class ConversationServiceImpl implements ConversationService {

    @Override
    public void init(Context context) {
    }

    @NotNull
    @Override
    public Fragment getFragment() {
        return new ConversationFragment();
    }

    @Override
    public void setFragment(@NotNull Fragment fragment) {
        if (fragment instanceof ConversationFragment) {
            ((ConversationFragment) fragment).locateToNextChatWithUnreadMessages();
        }
    }

    @Override
    public void removeFragment(@NotNull Fragment fragment) {
        if (fragment instanceof ConversationFragment) {
            ((ConversationFragment) fragment).notifyDataChanged();
        }
    }
}
