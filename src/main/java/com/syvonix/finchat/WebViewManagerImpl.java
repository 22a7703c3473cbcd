/*
 * Serves as the router-registered IWebViewManager that other modules use to open web pages and
 * talk to their scripts. Launch and script-call requests are forwarded to
 * WebViewActivity.launcher. The object itself only keeps state: a list of page handlers, plus at
 * most one new-intent handler and one result handler, which the web view side can read back
 * through the getters. Each startWebView and startWebViewForResult overload fills in missing
 * arguments, null params and flag 0, and passes them down to the fullest form.
 */
package com.syvonix.finchat;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.sdk.IWebViewManager;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Route(path = "/finchat/webViewManager")
public final class WebViewManagerImpl implements IWebViewManager {

    /**
     * Nothing needs setting up, because all state lives in the field initializers.
     */
    @Override
    public void init(@Nullable Context context) {
    }

    /**
     * The message and the nullable callback are passed as they are to the launcher's
     * callJsWithCallback.
     */
    @Override
    public void callJs(@NotNull String functionInJs, @Nullable String message, @Nullable CallBackFunction callback) {
        Intrinsics.checkParameterIsNotNull(functionInJs, "functionInJs");
        WebViewActivity.launcher.callJsWithCallback(functionInJs, message, callback);
    }

    /**
     * Unlike callJs, no message is sent and the callback is required; it goes to the launcher's
     * callJs.
     */
    @Override
    public void callJsByRaw(@NotNull String functionInJs, @NotNull RawCallBack callBack) {
        Intrinsics.checkParameterIsNotNull(functionInJs, "functionInJs");
        Intrinsics.checkParameterIsNotNull(callBack, "callBack");
        WebViewActivity.launcher.callJs(functionInJs, callBack);
    }

    @Override
    public void clearHandlers() {
        handlers.clear();
    }

    /**
     * Returns the live list rather than a copy, so changes made through it show up in the list
     * this manager holds.
     */
    @NotNull
    @Override
    public ArrayList<WebViewHandler> getHandlers() {
        return handlers;
    }

    @Nullable
    @Override
    public NewIntentHandler getOnNewIntentHandler() {
        return newIntentHandler;
    }

    @Nullable
    @Override
    public ResultHandler getResultHandler() {
        return resultHandler;
    }

    /**
     * ArrayList keeps duplicates, so registering the same handler twice stores it twice.
     */
    @Override
    public void registerHandler(@NotNull WebViewHandler handler) {
        Intrinsics.checkParameterIsNotNull(handler, "handler");
        handlers.add(handler);
    }

    @Override
    public void registerHandlers(@NotNull List<? extends WebViewHandler> list) {
        Intrinsics.checkParameterIsNotNull(list, "handlers");
        handlers.addAll(list);
    }

    /**
     * Only one new-intent handler is kept, and registering another replaces the previous one.
     */
    @Override
    public void registerNewIntentHandler(@NotNull NewIntentHandler handler) {
        Intrinsics.checkParameterIsNotNull(handler, "handler");
        this.newIntentHandler = handler;
    }

    /**
     * As with the new-intent handler, a later registration replaces the earlier one.
     */
    @Override
    public void registerResultHandler(@NotNull ResultHandler handler) {
        Intrinsics.checkParameterIsNotNull(handler, "handler");
        this.resultHandler = handler;
    }

    /**
     * Example: startWebView(ctx, url) becomes startWebView(ctx, url, null), then startWebView(ctx,
     * url, null, 0), which reaches launcher.start.
     */
    @Override
    public void startWebView(@NotNull Context context, @NotNull String url) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(url, "url");
        startWebView(context, url, null);
    }

    @Override
    public void startWebView(@NotNull Context context, @NotNull String url, @Nullable String params) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(url, "url");
        startWebView(context, url, params, 0);
    }

    @Override
    public void startWebView(@NotNull Context context, @NotNull String url, @Nullable String params,
                             int flag) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(url, "url");
        // mask 48 lets the last two arguments take their default values
        WebViewActivity.launcher.start(context, url, params, flag, null, false);
    }

    /**
     * Given only a request code, the activity chain ends in launcher.startForResult with params
     * null and flag 0.
     */
    @Override
    public void startWebViewForResult(@NotNull Activity activity, @NotNull String url,
                                      int requestCode) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(url, "url");
        startWebViewForResult(activity, url, requestCode, null);
    }

    @Override
    public void startWebViewForResult(@NotNull Activity activity, @NotNull String url,
                                      int requestCode, @Nullable String params) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(url, "url");
        startWebViewForResult(activity, url, requestCode, params, 0);
    }

    @Override
    public void startWebViewForResult(@NotNull Activity activity, @NotNull String url,
                                      int requestCode, @Nullable String params, int flag) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(url, "url");
        WebViewActivity.launcher.startForResult(activity, url, requestCode, params, flag);
    }

    /**
     * The fragment overloads mirror the activity ones but end in launcher.startFromFragment.
     */
    @Override
    public void startWebViewForResult(@NotNull Fragment fragment, @NotNull String url,
                                      int requestCode) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        Intrinsics.checkParameterIsNotNull(url, "url");
        startWebViewForResult(fragment, url, requestCode, null);
    }

    @Override
    public void startWebViewForResult(@NotNull Fragment fragment, @NotNull String url,
                                      int requestCode, @Nullable String params) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        Intrinsics.checkParameterIsNotNull(url, "url");
        startWebViewForResult(fragment, url, requestCode, params, 0);
    }

    @Override
    public void startWebViewForResult(@NotNull Fragment fragment, @NotNull String url,
                                      int requestCode, @Nullable String params, int flag) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        Intrinsics.checkParameterIsNotNull(url, "url");
        WebViewActivity.launcher.startFromFragment(fragment, url, requestCode, params, flag);
    }

    /**
     * remove drops only the first matching entry, so a handler registered twice is still kept
     * once. unregisterHandlers uses removeAll, which drops every copy of each listed handler.
     */
    @Override
    public void unregisterHandler(@NotNull WebViewHandler handler) {
        Intrinsics.checkParameterIsNotNull(handler, "handler");
        handlers.remove(handler);
    }

    @Override
    public void unregisterHandlers(@NotNull List<? extends WebViewHandler> list) {
        Intrinsics.checkParameterIsNotNull(list, "handlers");
        handlers.removeAll(list);
    }

    /**
     * Setting this to null makes getOnNewIntentHandler return null until another handler is
     * registered.
     */
    @Override
    public void unregisterNewIntentHandler() {
        newIntentHandler = null;
    }

    @Override
    public void unregisterResultHandler() {
        resultHandler = null;
    }

    private IWebViewManager.NewIntentHandler newIntentHandler;
    private IWebViewManager.ResultHandler resultHandler;
    /**
     * Shared by the register, unregister, clear and getter methods; this class never reassigns it
     * and only changes it in place.
     */
    private ArrayList<WebViewHandler> handlers = new ArrayList<WebViewHandler>();
}
