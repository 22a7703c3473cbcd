/*
 * Image view that loads a user avatar from a URL into itself through ImageLoaders' user avatar
 * loader. It also holds an IMXCall reference assigned through setCall.
 */
package com.syvonix.finovideochat.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syvonix.finochat.repository.image.ImageLoaders;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.call.IMXCall;

public final class AvatarView extends AppCompatImageView {

    public final void setCall(@Nullable IMXCall call) {
        this.call = call;
    }

    public final void setAvatarView(@Nullable String avatarUrl) {
        String url = avatarUrl;
        // A null URL returns without loading, so whatever image was shown before stays.
        if(url != null) {
            ImageLoaders.userAvatarLoader().loadUser(this.getContext(), url, (ImageView)this, true);
        }
    }

    public AvatarView(@NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private IMXCall call;
}
