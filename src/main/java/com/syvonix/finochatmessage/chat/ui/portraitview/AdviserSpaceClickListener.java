/*
 * Handles a click on an advisor portrait by routing through ARouter to the adviser space screen.
 * It passes the portrait's user id and the API base URL from the shared service options, and
 * starts the screen from the card's context.
 */
package com.syvonix.finochatmessage.chat.ui.portraitview;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochatmessage.chat.ui.portraitview.model.AdvisorPortrait;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Opens the adviser space screen for a clicked advisor portrait.
 */
final class AdviserSpaceClickListener<T> implements Consumer<Object> {
    final AdvisorPortrait portrait;
    final PortraitView2 view;

    AdviserSpaceClickListener(AdvisorPortrait portrait, PortraitView2 view) {
        this.portrait = portrait;
        this.view = view;
    }

    @Override
    public final void accept(Object it) {
        Postcard postcard = ARouter.getInstance().build("/finocontacts/adviserSpaceActivity").withString("userId", this.portrait.getUserId());
        FinoChatOption options = ServiceLocator.getInstance().getOptions();
        // This throws if the service locator has no options yet, so the SDK options must be set
        // before a card can be clicked.
        Intrinsics.checkExpressionValueIsNotNull(options, "ServiceFactory.getInstance().options");
        postcard.withString("baseUrl", options.getApiURL()).navigation(this.view.getContext());
    }
}
