/*
 * Shares text, a bitmap, several local images and a local video to Weibo through the Weibo SDK.
 * The static initializer installs the SDK with the configured app key when the class is first
 * used. register must store a share handler for the current activity before any share can go out,
 * and handleActivityResult passes the returned intent back to that handler with this object as the
 * listener. shareContent builds only the message parts that were supplied, then shareMessage sends
 * them once runIfWeiboReady confirms Weibo is installed and an app key is set.
 */
package com.syvonix.finochat.share.weibo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.share.R;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Acts as its own share listener: handleActivityResult passes this instance to the handler, so the
 * three callbacks below report the outcome.
 */
public final class WeiboShareManager implements WbShareCallback {

    public static final WeiboShareManager INSTANCE = new WeiboShareManager();

    /**
     * Null until register runs; it holds an activity, and each register call replaces the previous
     * handler.
     */
    @SuppressLint("StaticFieldLeak")
    private static WbShareHandler shareHandler;

    private WeiboShareManager() {
    }

    static {
        ISessionManager manager = ServiceLocator.getInstance().getSessionManager();
        final Context application = manager.getApplicationContext();
        ISessionManager manager2 = ServiceLocator.getInstance().getSessionManager();
        Context context = manager2.getApplicationContext();
        FinoChatOption options = ServiceLocator.getInstance().getOptions();
        // The key is used here unchecked, so a missing key still installs the SDK; runIfWeiboReady
        // checks it again before sharing.
        final String appKey = options.getShareParams().weiBoAppKey;
        WbSdk.install(application, new AuthInfo(context, appKey, "http://www.sina.com", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
    }

    public final void register(
            @NotNull final Activity activity
    ) {
        // Must run before sharing, since shareMessage and handleActivityResult silently do nothing
        // while no handler is stored.
        WbShareHandler shareHandler = new WbShareHandler(activity);
        shareHandler.registerApp();
        WeiboShareManager.shareHandler = shareHandler;
    }

    public final void handleActivityResult(final int requestCode, final int resultCode, @Nullable Intent data) {
        final WbShareHandler shareHandler = WeiboShareManager.shareHandler;
        if (shareHandler != null) {
            // Only the intent is forwarded; the request and result codes are ignored, and a call
            // before register is a no-op.
            shareHandler.doResultIntent(data, this);
        }
    }

    public final void shareContent(
            @NotNull final String textTitle,
            @NotNull final String textContent,
            @Nullable final String actionUrl,
            @Nullable final Bitmap bitmap,
            @Nullable final List<String> imageUrlList,
            @Nullable final String videoUrl
    ) {
        // The text part is always built; each other part is left null when its input is absent, so
        // an empty image list or an empty video path adds nothing to the message.
        TextObject textObject = createTextObject(textTitle, textContent, actionUrl);
        ImageObject imageObject;
        if (bitmap == null) {
            imageObject = null;
        } else {
            imageObject = createImageObject(bitmap);
        }
        MultiImageObject multiImageObject;
        if (imageUrlList == null || imageUrlList.isEmpty()) {
            multiImageObject = null;
        } else {
            multiImageObject = createMultiImageObject(imageUrlList);
        }
        VideoSourceObject videoSourceObject;
        if (videoUrl == null || videoUrl.length() == 0) {
            videoSourceObject = null;
        } else {
            videoSourceObject = createVideoSourceObject(videoUrl);
        }
        // All parts are built before the readiness checks, so they are created even when the share
        // is then refused with a toast.
        shareMessage(textObject, imageObject, multiImageObject, videoSourceObject);
    }

    @NotNull
    private ImageObject createImageObject(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    @NotNull
    private MultiImageObject createMultiImageObject(List<String> imageUrlList) {
        MultiImageObject multiImageObject = new MultiImageObject();
        ArrayList<Uri> imageUris = new ArrayList<>();
        for (String imageUrl : imageUrlList) {
            // Each entry is treated as a local file path and turned into a file URI, keeping the
            // list order.
            imageUris.add(Uri.fromFile(new File(imageUrl)));
        }
        multiImageObject.imageList = imageUris;
        return multiImageObject;
    }

    @NotNull
    private TextObject createTextObject(String textTitle, String textContent, String actionUrl) {
        TextObject textObject = new TextObject();
        textObject.title = textTitle;
        textObject.text = textContent;
        textObject.actionUrl = actionUrl;
        return textObject;
    }

    @NotNull
    private VideoSourceObject createVideoSourceObject(String videoUrl) {
        VideoSourceObject videoSourceObject = new VideoSourceObject();
        // The video string is likewise read as a local file path and wrapped as a file URI.
        videoSourceObject.videoPath = Uri.fromFile(new File(videoUrl));
        return videoSourceObject;
    }

    private void shareMessage(
            final TextObject textObject,
            final ImageObject imageObject,
            final MultiImageObject multiImageObject,
            final VideoSourceObject videoSourceObject
    ) {
        runIfWeiboReady(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                share();
                return Unit.INSTANCE;
            }

            private void share() {
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                weiboMessage.textObject = textObject;
                weiboMessage.imageObject = imageObject;
                ISessionManager manager = ServiceLocator.getInstance().getSessionManager();
                Context context = manager.getApplicationContext();
                // When the installed Weibo cannot take several images, the image list is dropped
                // while text, single image and video still go out.
                if (WbSdk.supportMultiImage(context)) {
                    weiboMessage.multiImageObject = multiImageObject;
                } else {
                    weiboMessage.multiImageObject = null;
                }
                weiboMessage.videoSourceObject = videoSourceObject;
                // Without a prior register call nothing is sent and no toast is shown.
                final WbShareHandler shareHandler = WeiboShareManager.shareHandler;
                if (shareHandler != null) {
                    shareHandler.shareMessage(weiboMessage, false);
                }
            }
        });
    }

    private void runIfWeiboReady(Function0<Unit> function) {
        ISessionManager manager = ServiceLocator.getInstance().getSessionManager();
        Context context = manager.getApplicationContext();
        // The install check runs before the key check, so a missing app is reported even when the
        // key is blank as well.
        if (!WbSdk.isWbInstall(context)) {
            ISessionManager manager2 = ServiceLocator.getInstance().getSessionManager();
            Context context2 = manager2.getApplicationContext();
            ToastsKt.toast(context2, R.string.fino_share_weibo_not_installed);
        } else {
            String appKey = ServiceLocator.getInstance().getOptions().getShareParams().weiBoAppKey;
            // A null, empty or whitespace-only key stops the share with a toast.
            if (appKey == null || StringsKt.isBlank(appKey)) {
                ISessionManager manager2 = ServiceLocator.getInstance().getSessionManager();
                Context context2 = manager2.getApplicationContext();
                ToastsKt.toast(context2, R.string.fino_share_weibo_appkey_not_configured);
            } else {
                function.invoke();
            }
        }
    }

    @Override
    public void onWbShareSuccess() {
        ISessionManager manager = ServiceLocator.getInstance().getSessionManager();
        Context context = manager.getApplicationContext();
        ToastsKt.toast(context, R.string.fino_share_share_success);
    }

    /**
     * Cancelling is silent, unlike success and failure.
     */
    @Override
    public void onWbShareCancel() {
    }

    @Override
    public void onWbShareFail() {
        ISessionManager manager = ServiceLocator.getInstance().getSessionManager();
        Context context = manager.getApplicationContext();
        ToastsKt.toast(context, R.string.fino_share_share_failure);
    }

}
