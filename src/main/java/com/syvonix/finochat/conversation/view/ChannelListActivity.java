package com.syvonix.finochat.conversation.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.modules.common.FragmentContainerActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The channel list as a screen of its own (opened from the work tab).
 */
@Route(path = "/finoconversation/channelListActivity")
public final class ChannelListActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.fc_conversation_channels);
    }

    @NotNull
    @Override
    public Fragment createFragment(@Nullable Bundle savedInstanceState, @Nullable Bundle args) {
        return new ChannelListFragment();
    }
}
