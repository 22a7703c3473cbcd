/*
 * Handles a click on a customer portrait by building a web page URL and opening it in
 * WebViewActivity through its launcher. The URL is the API base URL, then a fixed customer path,
 * then the current session's user id, "/detail/" and the portrait's code. Query parameters carry
 * the portrait's user name and user id.
 */
package com.syvonix.finochatmessage.chat.ui.portraitview;

import android.content.Context;

import com.syvonix.finochat.modules.common.WebViewActivity;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochatmessage.chat.ui.portraitview.model.CustomerPortrait;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

import org.gallarel.androidsdk.MXSession;

/**
 * Opens the customer detail web page for a clicked customer portrait.
 */
final class CustomerDetailClickListener<T> implements Consumer<Object> {
    final CustomerPortrait portrait;
    final PortraitView2 view;

    CustomerDetailClickListener(CustomerPortrait portrait, PortraitView2 view) {
        this.portrait = portrait;
        this.view = view;
    }

    @Override
    public final void accept(Object it) {
        WebViewActivity.Launcher launcher = WebViewActivity.launcher;
        Context context = this.view.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        StringBuilder builder = new StringBuilder();
        FinoChatOption options = ServiceLocator.getInstance().getOptions();
        Intrinsics.checkExpressionValueIsNotNull(options, "ServiceFactory.getInstance().options");
        builder = builder.append(options.getApiURL());
        // Example: with API URL A, own user id U, code C, name N and user id F, the page opened is
        // A/h5/customer/#/U/detail/C?name=N&cusFcid=F.
        String customerPath = "/h5/customer/#/";
        builder = builder.append(customerPath);
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
        MXSession session = sessionManager.getCurrentSession();
        // A click while there is no current session throws a NullPointerException here instead of
        // opening the page.
        if (session == null) {
            Intrinsics.throwNpe();
        }
        // Mask 56 leaves the last three start parameters at their defaults
        launcher.start(context, builder.append(session.getMyUserId()).append("/detail/").append(this.portrait.getCode()).append("?name=").append(this.portrait.getUserName()).append("&cusFcid=").append(this.portrait.getUserId()).toString(), "我的客户", 0, null, false);
    }
}
