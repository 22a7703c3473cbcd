/*
 * Binds a link-preview message row. After the common bind, it parses the event content into a URL
 * message and fills the title, description, source and thumbnail views from its info block. The
 * layout changes depending on whether a description exists. A few action values load the image
 * through Glide with circle options instead of the shared image loader. When the event, message or
 * info is null, this method leaves the views untouched.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvonix.finochat.repository.image.GlideOptions;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochatmessage.R;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.UrlInfo;
import org.gallarel.androidsdk.rest.model.message.UrlMessage;
import org.gallarel.androidsdk.util.JsonUtils;

public final class UrlPreviewViewHolder extends CommonInfoViewHolder {

    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView sourceView;
    private final ImageView imageView;

    public UrlPreviewViewHolder(@NotNull View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
        sourceView = (TextView) itemView.findViewById(R.id.tv_source);
        imageView = (ImageView) itemView.findViewById(R.id.iv_image);
    }

    @Override
    protected void initMsgBubbleColor() {
        // White fill with a light grey outline, both ARGB with full alpha.
        setBubbleColor(0xFFFFFFFF);
        setBubbleStrokeColor(0xFFCFCFCF);
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        Event event = row.getEvent();
        if (event != null) {
            UrlMessage message = JsonUtils.toUrlMessage(event.getContent());
            if (message == null) return;
            UrlInfo info = message.info;
            if (info == null) return;
            titleView.setText(info.title);
            // Every text property is set in both branches, so a reused holder never keeps the
            // size, colour or line limit of an earlier row.
            if (TextUtils.isEmpty(info.description)) {
                // With no description, the title is shown in the description view at 15sp, dark,
                // up to two lines.
                titleView.setVisibility(View.GONE);
                descriptionView.setText(info.title);
                descriptionView.setTextSize(15);
                descriptionView.setTextColor(Color.parseColor("#222222"));
                descriptionView.setMaxLines(2);
            } else {
                // Otherwise both views show; the description is smaller, greyer and limited to
                // three lines.
                titleView.setVisibility(View.VISIBLE);
                descriptionView.setText(info.description);
                descriptionView.setTextSize(11);
                descriptionView.setTextColor(Color.parseColor("#666666"));
                descriptionView.setMaxLines(3);
            }
            // Falls back to the domain when the source is null or empty.
            sourceView.setText(TextUtils.isEmpty(info.source) ? info.domain : info.source);

            // These actions load their image through Glide directly and skip the shared loader.
            if (info.action != null) {
                switch (info.action) {
                    case "swan.native.sign":
                    case "swan.native.login":
                    case "swan.native.open_account":
                        // A null image here loads nothing, and the return below skips the shared
                        // loader in either case.
                        if (info.image != null) {
                            Glide.with(imageView).load(info.image)
                                    .apply(GlideOptions.circleOptions)
                                    .into(imageView);
                        }
                        return;
                }
            }
            // Reached for any other or null action, including when the image is null.
            ImageLoaders.getImageLoader().load(getMContext(), info.image, imageView);
        }
    }
}
