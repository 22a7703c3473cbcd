/*
 * Implements ShareApi, registered under an ARouter path, by forwarding each request to the WeChat,
 * QQ or Weibo helpers. Most methods reject null required arguments and delegate at once. The
 * WeChat callback variants turn the helper's boolean into code 0 or -1, several of them serialized
 * as JSON through a Gson created on first use and shared with the click handlers.
 * shareRoomWithCallback builds a bottom sheet whose three rows drive MiniProgramShareHandler,
 * TimelineShareHandler and ShareCancelHandler, each of which reports to the callback and closes
 * the sheet. shareImageWithUrl saves the bitmap as a JPEG file and uploads it, with UploadCallback
 * returning the resulting URL.
 */
package com.syvonix.finochat.share.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.repository.upload.FileUploader;
import com.syvonix.finochat.repository.upload.UploadItem;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.share.R;
import com.syvonix.finochat.share.api.ShareApi;
import com.syvonix.finochat.share.qq.QqShareManager;
import com.syvonix.finochat.share.wechat.WeChatShare;
import com.syvonix.finochat.share.wechat.WeChatShareResult;
import com.syvonix.finochat.share.weibo.WeiboShareManager;
import com.syvonix.finochat.util.FileUtils;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.google.gson.Gson;
import com.jakewharton.rxbinding2.internal.VoidToUnit;
import com.jakewharton.rxbinding2.view.RxView;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Route(path = "/finoshare/shareApi")
public final class ShareApiImpl implements ShareApi {
    /**
     * Reflective description of the gson property; getGson reads entry 0, but the value itself
     * always comes from gsonLazy.
     */
    static final KProperty[] $$delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ShareApiImpl.class), "gson", "getGson()Lcom/google/gson/Gson;"))};
    /**
     * GsonFactory runs on the first getValue, and the Gson is then reused by this instance and its
     * click handlers; Kotlin's default lazy is synchronized, so concurrent first calls still build
     * only one.
     */
    private final Lazy gsonLazy = LazyKt.lazy((Function0) GsonFactory.INSTANCE);

    private final Gson getGson() {
        Lazy lazy = this.gsonLazy;
        KProperty property = $$delegatedProperties[0];
        return (Gson) lazy.getValue();
    }

    // Gives the click handlers access to the lazily created Gson.
    public static final Gson gsonOf(ShareApiImpl impl) {
        return impl.getGson();
    }

    /**
     * Results are forwarded to the Weibo manager alone; no other platform sees them through this
     * method.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        WeiboShareManager.INSTANCE.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void shareApp(@NotNull Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        WeiboShareManager.INSTANCE.register(activity);
    }

    @Override
    public void shareText(@NotNull Activity activity, @NotNull String imageUrl) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(imageUrl, "imageUrl");
        QqShareManager.INSTANCE.shareLocalImage(activity, imageUrl);
    }

    /**
     * QqShareManager takes targetUrl before imageUrl, the reverse of this method's parameter
     * order, so keep the two aligned when editing either side.
     */
    @Override
    public void shareImageTextToQQ(@NotNull Activity activity, @Nullable String title, @Nullable String summary, @Nullable String imageUrl, @Nullable String targetUrl) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        QqShareManager.INSTANCE.shareWebPage(activity, title, summary, targetUrl, imageUrl);
    }

    /**
     * Only the activity is checked; null image lists and texts reach the QQ manager unchanged.
     */
    @Override
    public void shareToQZone(@NotNull Activity activity, @Nullable ArrayList<String> imageUrls, @Nullable String title, @Nullable String summary, @Nullable String targetUrl) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        QqShareManager.INSTANCE.shareImageTextToQzone(activity, imageUrls, title, summary, targetUrl);
    }

    /**
     * Left empty: the Gson is built lazily and a WeChatShare is created per call, so nothing needs
     * setting up first.
     */
    @Override
    public void init(@Nullable Context context) {
    }

    /**
     * The WeChat helper receives longitude before latitude, opposite to this method's parameters,
     * so reordering either signature must keep them matched.
     */
    @Override
    public void shareLocation(@NotNull Context context, double latitude, double longitude, int scene) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        new WeChatShare().shareLocation(context, longitude, latitude, scene);
    }

    /**
     * The helper's boolean result is dropped here; shareImageWithCallback reports it instead.
     */
    @Override
    public void shareImage(@NotNull Context context, @NotNull Bitmap bitmap, int scene) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        new WeChatShare().shareImage(context, bitmap, scene);
    }

    @Override
    public void shareImageWithCallback(@NotNull Context context, @NotNull Bitmap bitmap, int scene, @NotNull ShareCallback<Integer> shareCallback) {
        int result;
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        Intrinsics.checkParameterIsNotNull(shareCallback, "shareApiCallback");
        // True maps to 0 and false to -1; onSuccess carries either value, so callers tell outcomes
        // apart by the number, not by which callback runs.
        if (new WeChatShare().shareImage(context, bitmap, scene)) {
            result = 0;
        } else {
            result = -1;
        }
        shareCallback.onSuccess(Integer.valueOf(result));
    }

    @Override
    public void shareImageWithUrl(@NotNull Context context, @NotNull Bitmap bitmap, @NotNull Function1<? super String, Unit> callback) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        FileUploader fileUploader = new FileUploader(context, null);
        // The listener is attached before sendMediaItems so that progress and status notifications
        // from this upload reach UploadCallback, which answers the Kotlin callback.
        fileUploader.setUploadListener(new UploadCallback(callback, fileUploader));
        // Named view_point_<millis>.jpg in the app's files directory; the millisecond timestamp
        // keeps separate calls apart unless two land in the same millisecond.
        File file = new File(context.getFilesDir(), "view_point_" + System.currentTimeMillis() + ".jpg");
        FileUtils.saveBitmap(file, bitmap, Bitmap.CompressFormat.JPEG);
        String absolutePath = file.getAbsolutePath();
        StringBuilder sb = new StringBuilder();
        sb.append("file://");
        sb.append(absolutePath);
        UploadItem uploadItem = new UploadItem(Uri.parse(sb.toString()));
        uploadItem.setType("fan.server");
        // A one-item batch; this method returns at once, and the URL or an empty string arrives
        // later through UploadCallback.
        ArrayList items = new ArrayList(1);
        items.add(uploadItem);
        fileUploader.sendMediaItems(items);
    }

    @Override
    public void shareTextWithType(@NotNull Context context, @NotNull String text, int scene) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(text, "text");
        new WeChatShare().shareText(context, text, scene);
    }

    @Override
    public void shareWebPageToWechat(@NotNull Context context, @NotNull String url, @NotNull String title, @NotNull String description, @NotNull Bitmap bmp, int scene) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(description, "description");
        Intrinsics.checkParameterIsNotNull(bmp, "bmp");
        new WeChatShare().shareWebpage(context, url, title, description, bmp, scene);
    }

    /**
     * The scene string is used twice: it is passed to the WeChat share call and echoed back as the
     * tag in the JSON result.
     */
    @Override
    public void shareWebPageToWechatWithCallback(@NotNull Context context, @NotNull String scene, @NotNull String title, @NotNull String description, @NotNull Bitmap bitmap, @NotNull String userName, @NotNull String miniProgramType, @NotNull String path, @NotNull String webPageUrl, boolean z, @NotNull ShareCallback<Object> shareCallback) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(scene, "scene");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(description, "description");
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        Intrinsics.checkParameterIsNotNull(userName, "userName");
        Intrinsics.checkParameterIsNotNull(miniProgramType, "miniProgramType");
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(webPageUrl, "webPageUrl");
        Intrinsics.checkParameterIsNotNull(shareCallback, "shareApiCallback");
        boolean shareMiniProgram = new WeChatShare().shareMiniProgram(context, scene, title, description, bitmap, userName, miniProgramType, path, webPageUrl, z);
        // The code stays -1 unless the share call returned true; for example, a false result is
        // reported as code -1 with the same scene string.
        int code = -1;
        if (shareMiniProgram) {
            code = 0;
        }
        shareCallback.onSuccess(getGson().toJson(new WeChatShareResult(code, scene)));
    }

    /**
     * Same card share as the sheet's session row, but the icon is sent uncropped and not recycled,
     * and no result is reported.
     */
    @Override
    public void shareMiniProgram(@NotNull Context context, @NotNull String miniProgramId, @NotNull String path, @NotNull String title, @NotNull String description, @NotNull Bitmap icon, @NotNull String envVersion) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(miniProgramId, "miniProgramId");
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(description, "description");
        Intrinsics.checkParameterIsNotNull(icon, "icon");
        Intrinsics.checkParameterIsNotNull(envVersion, "envVersion");
        new WeChatShare().shareMiniProgramCard(context, miniProgramId, path, title, description, icon, envVersion);
    }

    /**
     * Every string, token and jwt included, goes to the WeChat helper unchanged, and no outcome is
     * returned.
     */
    @Override
    public void shareRoomToWechat(@NotNull Context context, @NotNull String roomId, @NotNull String name, @NotNull String fcid, @NotNull String displayname, @NotNull String token, @NotNull String jwt, @NotNull String envVersion) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(fcid, "fcid");
        Intrinsics.checkParameterIsNotNull(displayname, "displayname");
        Intrinsics.checkParameterIsNotNull(token, "token");
        Intrinsics.checkParameterIsNotNull(jwt, "jwt");
        Intrinsics.checkParameterIsNotNull(envVersion, "envVersion");
        new WeChatShare().shareChatRoom(context, roomId, name, fcid, displayname, token, jwt, envVersion);
    }

    @Override
    public void shareRoomWithCallback(@NotNull Context context, @NotNull String originId, @NotNull String envVersion, @NotNull List<String> shareList, @NotNull String title, @NotNull String description, @NotNull String path, @NotNull Bitmap bitmap, @NotNull ShareCallback<Object> shareCallback) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(originId, "originId");
        Intrinsics.checkParameterIsNotNull(envVersion, "envVersion");
        Intrinsics.checkParameterIsNotNull(shareList, "shareList");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(description, "description");
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
        Intrinsics.checkParameterIsNotNull(shareCallback, "shareApiCallback");
        // Inflated without a parent; the bottom sheet built below hosts it.
        View view = LayoutInflater.from(context).inflate(R.layout.fino_share_bottom_sheet_share_to_wechat, null);
        // Rows are only ever made visible here, never hidden, so their starting visibility comes
        // from the layout. Entries match by exact string; for example, a list holding only
        // shareTimeline reveals only the timeline row.
        if (shareList.contains("shareMiniprogram")) {
            RelativeLayout sessionLayout = (RelativeLayout) view.findViewById(R.id.rlWeChatSession);
            Intrinsics.checkExpressionValueIsNotNull((Object) sessionLayout, "rlWeChatSession");
            ViewExtensionsKt.setVisible(sessionLayout, true);
        }
        if (shareList.contains("shareTimeline")) {
            RelativeLayout timelineLayout = (RelativeLayout) view.findViewById(R.id.rlWeChatTimeline);
            Intrinsics.checkExpressionValueIsNotNull((Object) timelineLayout, "rlWeChatTimeline");
            ViewExtensionsKt.setVisible(timelineLayout, true);
        }
        // Cancelable with no listener: closing the sheet by a back press reaches none of the click
        // handlers, so the callback hears nothing; only the cancel row calls onError.
        BottomSheet bottomSheet = new BottomSheet.Builder(context).setCancelable(true).setView(view).setListener((BottomSheetListener) null).create();
        RelativeLayout sessionButton = (RelativeLayout) view.findViewById(R.id.rlWeChatSession);
        Intrinsics.checkExpressionValueIsNotNull((Object) sessionButton, "rlWeChatSession");
        // Each row is subscribed whether or not it was made visible; every handler captures the
        // sheet and all arguments and dismisses the sheet itself.
        RxView.clicks(sessionButton).map(VoidToUnit.INSTANCE).subscribe(new MiniProgramShareHandler(bottomSheet, view, this, shareList, context, bitmap, originId, path, title, description, envVersion, shareCallback));
        RelativeLayout timelineButton = (RelativeLayout) view.findViewById(R.id.rlWeChatTimeline);
        Intrinsics.checkExpressionValueIsNotNull((Object) timelineButton, "rlWeChatTimeline");
        // The timeline handler ignores the mini-program fields and shares the bitmap as a plain
        // image to scene 1.
        RxView.clicks(timelineButton).map(VoidToUnit.INSTANCE).subscribe(new TimelineShareHandler(bottomSheet, view, this, shareList, context, bitmap, originId, path, title, description, envVersion, shareCallback));
        TextView cancelButton = (TextView) view.findViewById(R.id.tvCancel);
        Intrinsics.checkExpressionValueIsNotNull((Object) cancelButton, "tvCancel");
        RxView.clicks(cancelButton).map(VoidToUnit.INSTANCE).subscribe(
                new ShareCancelHandler(bottomSheet, view, this, shareList, context, bitmap, originId, path, title, description, envVersion, shareCallback));
        // Shown only after all three rows are wired; the method returns before any choice is made,
        // and the callback fires later from a click handler.
        bottomSheet.show();
    }

    /**
     * Only the title and content are checked; the link, bitmap, image paths and video path may be
     * null and pass through unchanged.
     */
    @Override
    public void shareMessageToWeiBo(@NotNull String textTitle, @NotNull String textContent, @Nullable String webpageUrl, @Nullable Bitmap bitmap, @Nullable List<String> imagePaths, @Nullable String videoPath) {
        Intrinsics.checkParameterIsNotNull(textTitle, "textTitle");
        Intrinsics.checkParameterIsNotNull(textContent, "textContent");
        WeiboShareManager.INSTANCE.shareContent(textTitle, textContent, webpageUrl, bitmap, imagePaths, videoPath);
    }
}
