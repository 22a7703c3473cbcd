/*
 * Header of a conversation notice showing an avatar, a title and a date. The constructor inflates
 * the layout and caches the three child views, and every setter then writes to those views.
 * setTitle and setDate return this so they can be chained, while setImage returns nothing and so
 * ends a chain.
 */
package com.syvonix.finochatmessage.chat.convoui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;

public final class ConvoNoticeHeader extends RelativeLayout {

    public ConvoNoticeHeader(@NotNull Context context) {
        super(context);
        // Must run before any setter, because the cached view fields stay null until it does.
        this.initViews();
    }

    private void initViews() {
        View.inflate(this.getContext(), R.layout.view_convo_notice_header, (ViewGroup) this);
        View view = this.findViewById(R.id.convo_notice_header_avatar);
        this.mAvatar = (ImageView) view;
        view = this.findViewById(R.id.convo_notice_date);
        this.mDate = (TextView) view;
        view = this.findViewById(R.id.convo_notice_header_title);
        this.mTitle = (TextView) view;
    }

    @NotNull
    public final ConvoNoticeHeader setTitle(@NotNull String title) {
        TextView titleView = this.mTitle;

        titleView.setText((CharSequence) title);

        return this;
    }

    @NotNull
    public final ConvoNoticeHeader setDate(@NotNull String date) {
        TextView dateView = this.mDate;

        dateView.setText((CharSequence) date);
        return this;
    }

    public final void setImage(@NotNull String url) {
        ImageView avatar = this.mAvatar;

        // Visibility is switched on before the load starts and does not depend on whether the
        // image arrives.
        ViewExtensionsKt.setVisible(avatar, true);
        ImageLoaders.getImageLoader().loadWithFallback(this.mAvatar.getContext(), url, (String) null, this.mAvatar);
    }

    private ImageView mAvatar;
    private TextView mDate;
    private TextView mTitle;
}
