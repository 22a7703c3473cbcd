/*
 * Handles a click on the cancel row of the WeChat share sheet by dismissing the sheet and then
 * calling the callback's onError. Within the sheet, this is the only path that reports a
 * cancellation. It receives the same set of values as the other share-sheet handlers, though only
 * the sheet and the callback are read.
 */
package com.syvonix.finochat.share.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.view.View;

import com.syvonix.finochat.share.api.ShareApi.ShareCallback;
import com.kennyc.bottomsheet.BottomSheet;

import io.reactivex.functions.Consumer;

import kotlin.Unit;

import java.util.List;

final class ShareCancelHandler<T> implements Consumer {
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

    ShareCancelHandler(BottomSheet bottomSheet, View view, ShareApiImpl shareApiImpl, List shareList, Context context, Bitmap bitmap, String originId, String path, String title, String description, String envVersion, ShareCallback shareCallback) {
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

    public final void handleCancelClick(Unit unit) throws RemoteException {
        // Dismissing first means the sheet is already closed when onError runs, even if onError
        // throws.
        this.$this_apply.dismiss();
        this.$callback.onError();
    }

    @Override
    public void accept(Object obj) throws RemoteException {
        handleCancelClick((Unit) obj);
    }
}
