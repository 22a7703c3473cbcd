package com.syvonix.finochat.finocontacts.contact.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;

import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.BaseProfileActivity;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.services.IFriendInfoManager;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens a user's profile screen from a user id.
 */
@Route(path = "/finocontacts/service/friendInfoManager")
public final class FriendInfoManager implements IFriendInfoManager {


    @Override
    public void init(@Nullable Context context) {

    }

    @Override
    public void toActivity(@Nullable Context context, @NotNull String userId, @Nullable String sourceType) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        // With no context the request is only logged and dropped, since nothing can be launched.
        if (context == null) {
            AppLogger.logError("FriendInfoManager", "mContext is null.");
            return;
        }

        // The trailing 120 is the default-argument mask telling launch which parameters take their
        // defaults; the explicit 0L, false and nulls are placeholders for those.
        BaseProfileActivity.ProfileViewLauncher.launch(context, userId, sourceType);

    }
}
