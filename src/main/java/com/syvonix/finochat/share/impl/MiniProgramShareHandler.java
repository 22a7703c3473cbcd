/*
 * Handles a click on the session row of the WeChat share sheet: it crops the stored bitmap to at
 * most a square from the top, shares it as a mini-program card, reports the outcome as JSON
 * through the callback, then recycles the source bitmap and dismisses the sheet. All values are
 * captured at construction by ShareApiImpl.shareRoomWithCallback, and only some of them are read
 * here.
 */
package com.syvonix.finochat.share.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.syvonix.finochat.share.api.ShareApi.ShareCallback;
import com.syvonix.finochat.share.wechat.WeChatShare;
import com.syvonix.finochat.share.wechat.WeChatShareResult;
import com.kennyc.bottomsheet.BottomSheet;

import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

final class MiniProgramShareHandler<T> implements Consumer {
    final /* synthetic */ Bitmap $bitmap;
    final /* synthetic */ ShareCallback $callback;
    final /* synthetic */ Context $context;
    final /* synthetic */ String $description;
    final /* synthetic */ String $envVersion;
    final /* synthetic */ String $originId;
    final /* synthetic */ String $path;
    final /* synthetic */ List $shareList;
    final /* synthetic */ String $title;
    /**
     * The sheet this handler dismisses once the share result has been reported.
     */
    final /* synthetic */ BottomSheet $this_apply;
    final /* synthetic */ View $view;
    final /* synthetic */ ShareApiImpl shareApi;

    MiniProgramShareHandler(BottomSheet bottomSheet, View view, ShareApiImpl shareApiImpl, List shareList, Context context, Bitmap bitmap, String originId, String path, String title, String description, String envVersion, ShareCallback shareCallback) {
        this.$this_apply = bottomSheet;
        this.$view = view;
        this.shareApi = shareApiImpl;
        this.$shareList = shareList;
        this.$context = context;
        this.$bitmap = bitmap;
        this.$originId = originId;
        this.$path = path;
        this.$title = title;
        this.$description = description;
        this.$envVersion = envVersion;
        this.$callback = shareCallback;
    }

    public final void handleMiniProgramClick(Unit unit) {
        Bitmap bitmap = this.$bitmap;
        // Height is capped at the width while the full width is kept: a 200x300 bitmap becomes
        // 200x200 from the top edge, while a 300x200 bitmap keeps all 300x200.
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), Math.min((int) (((float) this.$bitmap.getWidth()) * 1.0f), this.$bitmap.getHeight()));
        WeChatShare weChatShare = new WeChatShare();
        Context context = this.$context;
        String originId = this.$originId;
        String path = this.$path;
        String title = this.$title;
        String description = this.$description;
        Intrinsics.checkExpressionValueIsNotNull((Object) createBitmap, "finalBitmap");
        // A true share result gives code 0 and false gives -1, tagged shareMiniprogram; onSuccess
        // fires in both cases, so callers must read the code to learn the outcome.
        this.$callback.onSuccess(ShareApiImpl.gsonOf(this.shareApi).toJson(new WeChatShareResult(weChatShare.shareMiniProgramCard(context, originId, path, title, description, createBitmap, this.$envVersion) ? 0 : -1, "shareMiniprogram")));
        // The source is recycled only after the share call has used the crop, and before the sheet
        // is dismissed.
        this.$bitmap.recycle();
        this.$this_apply.dismiss();
    }

    @Override
    public void accept(Object obj) {
        handleMiniProgramClick((Unit) obj);
    }
}
