/*
 * Shows an image or video message as a bubble-shaped picture with an optional play icon. onBind
 * reads the event content by row type, with type 1 as an image and anything else as a video, and
 * picks the preview URL, its encryption info, size, mime type and rotation. It hands them to
 * bindImage, which sizes the bubble through calculateImageSize and loads the picture through
 * either the media cache or ImageLoaders. For rows the user sent, bindUpload receives the full
 * media URL, and refreshUploadViews later switches between the play icon and the circular progress
 * view. The fields keep the last source passed to bindImage for the getters.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvonix.finochat.modules.custom.ArrowPosition;
import com.syvonix.finochat.modules.custom.BubbleImageView;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochatmessage.R;
import com.syvonix.utility.views.CircleProgressView;
import com.google.gson.JsonElement;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.HomeServerConnectionConfig;
import org.gallarel.androidsdk.adapters.MessageRow;
import org.gallarel.androidsdk.listeners.IMXMediaUploadListener;
import org.gallarel.androidsdk.listeners.MXMediaDownloadListener;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;
import org.gallarel.androidsdk.rest.model.message.ImageInfo;
import org.gallarel.androidsdk.rest.model.message.ImageMessage;
import org.gallarel.androidsdk.rest.model.message.VideoMessage;
import org.gallarel.androidsdk.util.JsonUtils;

// 图片文件
public final class ImageMessageViewHolder extends MessageBaseViewHolder {
    private final BubbleImageView bubbleImage;
    private final ImageView playIcon;
    /**
     * Last URL handed to bindImage: for images it is the thumbnail URL when one is set and
     * otherwise the full URL, and for videos it is always the thumbnail URL.
     */
    private String mediaUrl;
    /**
     * Encryption info that belongs with mediaUrl; it is null for unencrypted media, which then
     * goes through ImageLoaders.
     */
    private EncryptedFileInfo encryptedFileInfo;

    @Nullable
    public final String getMediaUrl() {
        return mediaUrl;
    }

    @Nullable
    public final EncryptedFileInfo getEncryptedFileInfo() {
        return encryptedFileInfo;
    }

    public ImageMessageViewHolder(@NotNull final View itemView) {
        super(itemView);

        BubbleImageView msgImage = (BubbleImageView) itemView.findViewById(R.id.msg_image);
        // Fails at construction if the layout has no msg_image view, so later binds can use the
        // field without null checks.
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(msgImage, "itemView.msg_image");
        this.bubbleImage = msgImage;
        ImageView icPlay = (ImageView) itemView.findViewById(R.id.ic_play);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(icPlay, "itemView.ic_play");
        this.playIcon = icPlay;

        CircleProgressView progress_bar = (CircleProgressView) itemView.findViewById(R.id.progress_bar);
        // The progress view is stored in the base holder; refreshUploadViews reads it back through
        // getProgressView.
        setProgressView(progress_bar);
    }

    @Override
    public void onBind(@NotNull MessageRow row) {
        super.onBind(row);
        Event event = row.getEvent();
        int rowType = this.getRowType();
        boolean sentByMe;

        // The foreground is only set on Android M and later, where View supports it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BubbleImageView bubbleView = this.bubbleImage;
            Drawable cover;
            // Image rows set the foreground to null so that a holder recycled from a video row
            // does not keep the video cover.
            if(rowType == 1) {
                cover = null;
            } else {
                cover = ContextCompat.getDrawable(this.getMContext(), R.drawable.video_preview_cover);
                if(cover == null) {
                    // A missing cover drawable raises a NullPointerException here rather than
                    // quietly showing no cover.
                    Intrinsics.throwNpe();
                }
            }
            bubbleView.setForeground(cover);
        }

        String url;
        EncryptedFileInfo file;
        Integer width;
        Integer height;
        String mimetype;
        int rotation;
        int orientation;

        if(rowType == 1) {
            this.playIcon.setVisibility(View.GONE);

            ImageMessage imageMessage = JsonUtils.toImageMessage(event.getContent());
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(imageMessage, "imageMessage");
            Pair urlAndFile;
            // A non-blank thumbnail is preferred, and its URL is paired with the thumbnail's own
            // encryption info, so an encrypted thumbnail is never decoded with the full image's
            // keys.
            if(imageMessage.getThumbnailUrl() != null && !StringsKt.isBlank((CharSequence)imageMessage.getThumbnailUrl())) {
                urlAndFile = kotlin.TuplesKt.to(imageMessage.getThumbnailUrl(), imageMessage.info != null?imageMessage.info.thumbnail_file:null);
            } else {
                urlAndFile = kotlin.TuplesKt.to(imageMessage.getUrl(), imageMessage.file);
            }

            Pair info = urlAndFile;
            url = (String)info.component1();
            file = (EncryptedFileInfo)info.component2();
            width = imageMessage.info != null?imageMessage.info.w:null;
            height = imageMessage.info != null?imageMessage.info.h:null;
            mimetype = imageMessage.info != null && imageMessage.info.thumbnailInfo != null?imageMessage.info.thumbnailInfo.mimetype:null;
            // Without a thumbnail mime type, the preview is treated as JPEG.
            if(mimetype == null) {
                mimetype = "image/jpeg";
            }

            // Rotation and orientation are 0 when the info or the field is absent.
            ImageInfo rotationInfo = imageMessage.info;
            if(rotationInfo != null && rotationInfo.rotation != null) {
                rotation = ((Number)rotationInfo.rotation).intValue();
            } else {
                rotation = 0;
            }

            ImageInfo orientationInfo = imageMessage.info;
            if(orientationInfo != null && orientationInfo.orientation != null) {
                orientation = ((Number)orientationInfo.orientation).intValue();
            } else {
                orientation = 0;
            }

            this.bindImage(url, file, width, height, mimetype, rotation, orientation);
            Event rowEvent = row.getEvent();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(rowEvent, "row.event");
            sentByMe = this.isSender(rowEvent);
            // Only the sender's own rows track upload progress; other rows stop after showing the
            // picture.
            if(!sentByMe) {
                return;
            }

            event = row.getEvent();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(event, "row.event");
            // The upload is bound to the full image URL, not to the thumbnail URL used for
            // display.
            url = imageMessage.getUrl();
            this.bindUpload(event, url);
        } else {
            this.playIcon.setVisibility(View.VISIBLE);

            VideoMessage  videoMessage = JsonUtils.toVideoMessage(event.getContent());
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(videoMessage, "videoMessage");
            url = videoMessage.getThumbnailUrl();
            file = (videoMessage.info != null ? videoMessage.info.thumbnail_file : null);
            width = videoMessage.info != null?videoMessage.info.w:null;
            height = videoMessage.info != null?videoMessage.info.h:null;
            mimetype = videoMessage.info != null && videoMessage.info.thumbnail_info != null?videoMessage.info.thumbnail_info.mimetype:null;
            if(mimetype == null) {
                mimetype = "image/jpeg";
            }

            // Video previews are always loaded with rotation 0 and orientation 1, whatever the
            // content says.
            this.bindImage(url, file, width, height, mimetype, 0, 1);
            Event rowEvent = row.getEvent();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(rowEvent, "row.event");
            sentByMe = this.isSender(rowEvent);
            if(!sentByMe) {
                return;
            }

            event = row.getEvent();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(event, "row.event");
            url = videoMessage.getUrl();
            this.bindUpload(event, url);
        }
    }

    @Override
    protected void setMsgBubble(@NotNull MessageRow row) {
        // The bubble arrow points right for the user's own messages and left for everyone else's.
        this.bubbleImage.setArrowPosition(this.isSender(row.getEvent()) ? ArrowPosition.RIGHT : ArrowPosition.LEFT);
    }

    @Override
    protected void refreshUploadViews(@NotNull Event event, @Nullable IMXMediaUploadListener.UploadStats stats) {
        super.refreshUploadViews(event, stats);
        // With no upload stats, only rows of type 5 get their play icon shown again; image rows
        // keep it hidden.
        if(stats == null) {
            if(this.getRowType() == 5) {
                ViewExtensionsKt.setVisible(this.playIcon, true);
            }
        } else {
            ViewExtensionsKt.setVisible(this.playIcon, false);
            View progressView = getProgressView();
            CircleProgressView circleProgress = progressView instanceof CircleProgressView ? (CircleProgressView)progressView : null;
            if(circleProgress != null) {
                // mProgress is divided by 100 to give a fraction, so a value of 45 sets the circle
                // to 0.45.
                circleProgress.setPercentage((float)stats.mProgress / 100.0F);
            }
        }

    }

    /**
     * Fits width×height inside the adapter's maximum box and returns the result, and as a side
     * effect it also resizes the bubble's layout. The scale fits the limiting side, but upscaling
     * stops once the longer side reaches 134dp, and the cap never goes below 1 so large images are
     * not shrunk by it. Example with a 600×400 px box at density 3: a 30×20 image has a ratio of
     * 1.5, which is not above 1.5, so scale = 400/20 = 20. The cap is 402/30 = 13.4, which gives
     * 402×268. Each side is then raised to at least 48dp.
     */
    private final Point calculateImageSize(final int width, final int height) {
        int maxWidth = this.getMAdapter().getMaxImageWidth();
        int maxHeight = this.getMAdapter().getMaxImageHeight();
        float scalebleH = (float) height;
        float scalebleW = (float)width;
        float scaledLayoutW = (float)maxWidth;
        float scaledLayoutH = (float)maxHeight;

        float minLimitSize = DimensionsKt.dip(this.getMContext(), 48);
        float maxLimitSize = DimensionsKt.dip(getMContext(), 134);
        // Aspect ratios are compared: a source wider than the box is limited by width, otherwise
        // by height. Height must not be zero; bindImage guarantees this.
        float scale = scalebleW / scalebleH > scaledLayoutW / scaledLayoutH ?
                scaledLayoutW / scalebleW : scaledLayoutH / scalebleH;

        float limitScale = Math.max(1f, Math.max(width > height ? maxLimitSize / scalebleW :
                maxLimitSize / scalebleH, 1f));
        scale = Math.min(limitScale, scale);
        Point size = new Point((int) (scalebleW * scale), (int) (scalebleH * scale));
        size.x = (int) Math.max(minLimitSize, (float) size.x);
        size.y = (int) Math.max(minLimitSize, (float) size.y);
        ViewGroup.LayoutParams params = this.bubbleImage.getLayoutParams();
        params.width = size.x;
        params.height = size.y;
        // requestLayout makes the new width and height take effect while the holder is rebound.
        this.bubbleImage.requestLayout();
        return size;
    }


    /**
     * Sizes the bubble first so the layout is settled before the picture arrives, then records the
     * source and starts loading it.
     */
    private final void bindImage(final String mediaUrl, final EncryptedFileInfo encryptedFileInfo, Integer width, Integer height, String mimeType, int rotation, int orientation) {
        Point size;
        // A null or zero width or height is replaced by 100dp in pixels, so calculateImageSize
        // never divides by zero; with both missing, the bubble is sized as a 100dp square before
        // scaling.
        if(width != null && width.intValue() != 0) {
            size = this.calculateImageSize(width.intValue(),
                    (height != null && height.intValue() != 0 ? height.intValue() : DimensionsKt.dip(getMContext(), 100)));
        } else {
            size = this.calculateImageSize(
                    DimensionsKt.dip(getMContext(), 100),
                    (height != null && height.intValue() != 0 ? height.intValue() : DimensionsKt.dip(getMContext(), 100)));
        }

        // The fields are updated before loading starts, so the getters reflect the most recent
        // bind even while a download is still running.
        this.mediaUrl = mediaUrl;
        this.encryptedFileInfo = encryptedFileInfo;
        if(encryptedFileInfo != null) {
            ServiceLocator	serviceLocator = ServiceLocator.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceLocator.getInstance()");
            ISessionManager iSessionManager = serviceLocator.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(iSessionManager, "ServiceLocator.getInstance().sessionManager");
            // Encrypted media is downloaded through the media cache, using the homeserver config
            // of the current account.
            final HomeServerConnectionConfig config = iSessionManager.getCurrentSession().getHomeServerConfig();
            // loadBitmap returns an id that is used to query progress and to register the error
            // listener below.
            final String downloadId =
                    getMMediasCache().loadBitmap(config, bubbleImage, mediaUrl, rotation, orientation, mimeType, encryptedFileInfo);
            // When the cache reports a negative progress for this id, the method returns without
            // attaching an error listener.
            if(this.getMMediasCache().getProgressValueForDownloadId(downloadId) < 0) {
                return;
            }

            this.getMMediasCache().addDownloadListener(downloadId,new MXMediaDownloadListener() {
                @Override
                public void onDownloadError(@Nullable String jsonMessage, @Nullable JsonElement mJsonElementError) {
                    // The failure image is set only while the view's tag still equals this
                    // download id, so a view that has been rebound to another item is left alone.
                    if(Intrinsics.areEqual(getBubbleImage().getTag(), downloadId)) {
                        getBubbleImage().setImageResource(R.drawable.loading_fail);
                    }
                }
            });
        }else{
            // Unencrypted media goes straight to the shared image loader, with no download id and
            // no error listener.
            ImageLoaders.getImageLoader().load(getMContext(), mediaUrl, bubbleImage);
        }
    }

    /**
     * The anonymous download listener uses this getter to reach the bubble view.
     */
    public final BubbleImageView getBubbleImage() {
        return this.bubbleImage;
    }
}
