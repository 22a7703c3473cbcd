/*
 * Handles a click on the timeline row of the WeChat share sheet: it shares the stored bitmap as a
 * plain image to scene 1, reports a JSON result tagged shareTimeline through the callback, and
 * dismisses the sheet. Of the captured values, only the context, bitmap, callback, sheet and
 * ShareApiImpl are read.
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

import java.util.List;

final class TimelineShareHandler<T> implements Consumer {
    final /* synthetic */ Bitmap $bitmap;
    final /* synthetic */ ShareCallback $callback;
    final /* synthetic */ Context $context;
    final /* synthetic */ String $description;
    final /* synthetic */ String $envVersion;
    final /* synthetic */ String $originId;
    final /* synthetic */ String $path;
    final /* synthetic */ List $shareList;
    final /* synthetic */ String $title;
    final /* synthetic */ BottomSheet $this_apply;
    final /* synthetic */ View $view;
    final /* synthetic */ ShareApiImpl shareApi;

    TimelineShareHandler(BottomSheet bottomSheet, View view, ShareApiImpl shareApiImpl, List shareList, Context context, Bitmap bitmap, String originId, String path, String title, String description, String envVersion, ShareCallback shareCallback) {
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

    public final void handleTimelineClick(Unit unit) {
        // True gives code 0 and false gives -1, and onSuccess fires either way; unlike the session
        // row, the bitmap is neither cropped nor recycled here.
        this.$callback.onSuccess(ShareApiImpl.gsonOf(this.shareApi).toJson(new WeChatShareResult(new WeChatShare().shareImage(this.$context, this.$bitmap, 1) ? 0 : -1, "shareTimeline")));
        // Dismissal follows the callback, so if onSuccess throws, the sheet stays open.
        this.$this_apply.dismiss();
    }

    @Override
    public void accept(Object obj) {
        handleTimelineClick((Unit) obj);
    }
}
