/*
 * Renders an applet message inside the common info bubble by parsing the event content into an
 * AppletMessage and picking one of two layouts. When appInfo has neither introText nor
 * payload.text, the row is drawn as a card: avatar, title, description and a thumbnail, with
 * non-http thumbnail URIs resolved through the current session's content manager. Otherwise the
 * card views are hidden, and the intro text is shown with a link row built from the payload. The
 * superclass onBind always runs first, and initMsgBubbleColor overrides the bubble fill and stroke
 * colours through the superclass setters.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.syvonix.finochat.repository.image.GlideOptions;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochatmessage.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.rest.model.message.AppletMessage;
import org.gallarel.androidsdk.util.ContentManager;
import org.gallarel.androidsdk.util.JsonUtils;

public final class AppletViewHolder extends CommonInfoViewHolder {
    /**
     * Both branches of onBind set the visibility of icon, description, name, thumbnail and
     * linkContent. A recycled holder therefore never keeps views shown by the previous row's
     * branch.
     */
    private final ImageView icon;
    private final TextView description;
    private final TextView name;
    private final ImageView thumbnail;
    private final LinearLayout linkContent;
    private final ImageView linkIcon;
    private final TextView linkText;
    private final ImageView appletIcon;
    private final TextView appletText;
    public AppletViewHolder(@NotNull View itemView) {
        super(itemView);
        ImageView icon = (ImageView)itemView.findViewById(R.id.icon);
        this.icon = icon;
        TextView description = (TextView)itemView.findViewById(R.id.description);
        this.description =   description;
        this.name =   (TextView)itemView.findViewById(R.id.name);
        this.thumbnail =   (ImageView)itemView.findViewById(R.id.thumbnail);
        this.linkContent =   (LinearLayout)itemView.findViewById(R.id.link_content);
        this.linkIcon =   (ImageView)itemView.findViewById(R.id.link_icon);
        this.linkText =   (TextView)itemView.findViewById(R.id.link_text);
        this.appletIcon =   (ImageView)itemView.findViewById(R.id.ic_applet);
        this.appletText =   (TextView)itemView.findViewById(R.id.tv_applet);
    }


    @Override
    protected void initMsgBubbleColor() {
        this.setBubbleColor(-1);
        this.setBubbleStrokeColor(-3158065);
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        String text = null;

            // msg.info is read without a null check here and throughout, so a parsed applet
            // message must carry info.
            AppletMessage msg = JsonUtils.toAppletMessage(row.getEvent().getContent());
            JsonElement appInfo = msg.info.appInfo;
            String content = null;
            String imgUrl = null;
            JsonObject payload = null;
            if (appInfo != null) {
                // Gson's getAsJsonObject throws if appInfo is not a JSON object, so appInfo must
                // be an object whenever it is present.
                JsonObject appInfoObject = appInfo.getAsJsonObject();
                if (appInfoObject != null) {
                    JsonElement introText = appInfoObject.get("introText");
                    if (introText != null) {
                        content = introText.getAsString();
                    }
                }
            }

            appInfo = msg.info.appInfo;
            if (appInfo != null) {
                JsonObject appInfoObject = appInfo.getAsJsonObject();
                if (appInfoObject != null) {
                    // payload must itself be a JSON object. Its imgUrl and text fields only feed
                    // the link row of the non-card layout.
                    JsonElement payloadElement = appInfoObject.get("payload");
                    if (payloadElement != null) {
                        payload = payloadElement.getAsJsonObject();
                    }
                }
            }

            if (payload != null) {
                JsonElement imgUrlElement = payload.get("imgUrl");
                if (imgUrlElement != null) {
                    imgUrl = imgUrlElement.getAsString();
                }
            }

            if (payload != null) {
                JsonElement textElement = payload.get("text");
                if (textElement != null) {
                    text = textElement.getAsString();
                }
            }

            // Without intro text or payload text the applet is shown as a card.
            boolean hasCustomContent = content != null || text != null;

            // Example: appInfo {"payload":{"imgUrl":"x"}} with no text leaves content and text
            // null. The card is drawn and imgUrl is ignored.
            if (!hasCustomContent) {
                ViewExtensionsKt.setVisible(this.icon, true);
                Glide.with(this.icon).load(msg.info.appAvatar).apply((RequestOptions) GlideOptions.circleOptions).into(this.icon);
                ViewExtensionsKt.setVisible(this.description, true);
                // The app title goes into the description view and appDescription into the name
                // view.
                this.description.setText(msg.info.appTitle);
                ViewExtensionsKt.setVisible(this.name, true);
                this.name.setText(msg.info.appDescription);
                ViewExtensionsKt.setVisible(this.thumbnail, true);
                String imageUrl = msg.info.appThumbnail;
                boolean hasThumbnail;
                // An absent or empty appThumbnail counts as no thumbnail.
                if (imageUrl != null && ((CharSequence)imageUrl).length() > 0) {
                    hasThumbnail = true;
                } else {
                    hasThumbnail = false;
                }

                // Non-http thumbnails are content URIs that need resolving through the session.
                if (hasThumbnail && !URLUtil.isHttpUrl(imageUrl) && !URLUtil.isHttpsUrl(imageUrl)) {
                    ServiceLocator serviceFactory = ServiceLocator.getInstance();
                    ISessionManager sessionManager = serviceFactory.getSessionManager();
                    MXSession session = sessionManager.getCurrentSession();
                    String downloadableUrl = null;
                    if (session != null) {
                        ContentManager contentManager = session.getContentManager();
                        if (contentManager != null) {
                            downloadableUrl = contentManager.getDownloadableUrl(imageUrl, false);
                        }
                    }

                    // With no session or content manager the URL becomes empty. The request then
                    // ends on the default cover, which the options below use as placeholder, error
                    // and fallback alike.
                    imageUrl = downloadableUrl != null ? downloadableUrl : "";
                }

                int defaultRemindRoomIcon = R.drawable.fc_default_applet_cover;
                // A single drawable is used for placeholder, error and fallback, so a missing,
                // failing or null thumbnail all show the default applet cover.
                RequestOptions options = (RequestOptions) ((RequestOptions) new RequestOptions().placeholder(defaultRemindRoomIcon).error(defaultRemindRoomIcon).fallback(defaultRemindRoomIcon).encodeQuality(70)).autoClone();
                Glide.with(this.thumbnail).load(imageUrl).apply(options).into(this.thumbnail);
                ViewExtensionsKt.setVisible(this.linkContent, false);
                // In card mode the footer shows the generic applet icon and label. The other
                // branch fills the same footer with the app's avatar and title instead.
                this.appletIcon.setImageResource(R.drawable.al_ico_applets);
                this.appletText.setText(R.string.applet);
            } else {
                ViewExtensionsKt.setVisible(this.icon, false);
                ViewExtensionsKt.setVisible(this.description, false);
                CharSequence nameText = (CharSequence)content;
                // name is hidden when introText is absent or empty. For example, a payload with
                // text only gives a link row with no heading.
                ViewExtensionsKt.setVisible(this.name, !(nameText == null || nameText.length() == 0));
                this.name.setText(nameText);
                ViewExtensionsKt.setVisible(this.thumbnail, false);
                // The link row appears only when payload.text exists. imgUrl alone does not make
                // it visible.
                ViewExtensionsKt.setVisible(this.linkContent, text != null);
                String linkImageUrl = imgUrl;
                // A missing imgUrl is still loaded as an empty string, so a request is always
                // issued for linkIcon and replaces what a recycled holder showed before.
                if (imgUrl == null) {
                    linkImageUrl = "";
                }

                Glide.with(this.linkIcon).load(linkImageUrl).apply((RequestOptions) GlideOptions.circleOptions).into(this.linkIcon);
                TextView linkTextView = this.linkText;
                linkTextView.setText((CharSequence)text);
                Glide.with(this.appletIcon).load(msg.info.appAvatar).apply((RequestOptions) GlideOptions.circleOptions).into(this.appletIcon);
                this.appletText.setText((CharSequence)msg.info.appTitle);
            }

    }
}
