/*
 * Binds a chat row holding a business-card message, showing the card's user name and avatar inside
 * a white bubble with a grey stroke. onBind lets the superclass bind the shared row content first,
 * then parses the event content into a card. If the event, the parsed message or its info is null,
 * the title and avatar are left as they were. The avatar is loaded from the card's URL when that
 * has text, otherwise by the card's user id.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochatmessage.R;
import com.syvonix.finochat.repository.image.ImageLoaders;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.BusinessCardInfo;
import org.gallarel.androidsdk.rest.model.message.BusinessCardMessage;
import org.gallarel.androidsdk.util.JsonUtils;

public final class BusinessCardViewHolder extends CommonInfoViewHolder {

    private final TextView titleView;
    private final ImageView avatarView;

    public BusinessCardViewHolder(@NotNull View itemView) {
        super(itemView);
        // Both views are looked up once here, so bind calls reuse them instead of searching the
        // layout again.
        titleView = itemView.findViewById(R.id.tv_title);
        avatarView = itemView.findViewById(R.id.iv_image);
    }

    @Override
    protected void initMsgBubbleColor() {
        // Opaque white fill; the stroke's lighter grey keeps the bubble edge visible on a white
        // background.
        setBubbleColor(0xFFFFFFFF);
        setBubbleStrokeColor(0xFFCFCFCF);
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        // Superclass binding runs first, so any early return below still leaves the shared parts
        // bound.
        super.onBind(row);
        Event event = row.getEvent();
        if (event != null) {
            // A null result here means the content could not be read as a card, and nothing below
            // runs.
            BusinessCardMessage businessCardMessage = JsonUtils.toBusinessCardMessage(event.getContent());
            if (businessCardMessage != null) {
                BusinessCardInfo businessCardInfo = businessCardMessage.info;
                if (businessCardInfo != null) {
                    titleView.setText(businessCardInfo.user_name);
                    // 如果头像为空或者空白字符,则按用户ID加载头像
                    boolean useDefaultAvatar = businessCardInfo.avatar_url == null || StringsKt.isBlank(businessCardInfo.avatar_url);
                    if (useDefaultAvatar) {
                        ImageLoaders.userAvatarLoader().loadUser(avatarView.getContext(), businessCardInfo.user_id, avatarView, true);
                    } else {
                        ImageLoaders.userAvatarLoader().load(avatarView.getContext(), businessCardInfo.avatar_url, avatarView);
                    }
                }
            }
        }
    }
}
