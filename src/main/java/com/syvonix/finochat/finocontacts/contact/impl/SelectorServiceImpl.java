/*
 * Launches contact-picking screens for other modules, which find this service through the router
 * path on the class. The class keeps no state, so its methods can be called in any order. Each
 * method first rejects null values for non-null parameters. It then hands off to a static starter
 * on SelectorActivity, TagsTypesActivity or ForwardActivity, or builds the Intent itself. The
 * methods that take a request code pass it on, so the chosen result comes back to that activity's
 * onActivityResult.
 */
package com.syvonix.finochat.finocontacts.contact.impl;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvonix.finochat.finocontacts.contact.contacts.views.SelectorActivity;
import com.syvonix.finochat.finocontacts.contact.forward.view.ForwardActivity;
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.views.TagsTypesActivity;
import com.syvonix.finochat.finocontactsapi.SelectorService;
import com.syvonix.finochat.model.forward.BaseForwardModel;
import com.syvonix.finochat.model.forward.ForwardContent;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The router finds this implementation by this path string, so callers that look the service up by
 * path stop finding it if the string changes.
 */
@Route(path = "/finocontacts/service/selectorService")
public final class SelectorServiceImpl implements SelectorService {

    @Override
    public void startSelector(@NotNull Activity activity) {
        // Throws straight away on a null activity, before any screen is started.
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // mask 8: the fourth argument takes its default value
        TagsTypesActivity.start(activity, 1, -1);
    }

    @Override
    public void startSelectorForResult(@NotNull Activity activity, int requestCode) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // The intent carries a fixed title, status value 513 and a flag that allows strangers to
        // be picked. The pick returns to the caller under requestCode.
        activity.startActivityForResult((new Intent((Context)activity, SelectorActivity.class)).putExtra("EXTRA_TITLE", "发送名片").putExtra("EXTRA_STATUS", 513).putExtra("EXTRA_STRANGER_SELECTABLE", true), requestCode);
    }

    @Override
    public void startSelectorWithPrompt(@NotNull Activity activity, @NotNull String roomId, boolean selectable, @Nullable Integer maxSelectCount) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        // Starts the room selector without waiting for a result; the ForResult variant below
        // differs only in passing requestCode on.
        SelectorActivity.startForRoom(activity, roomId, selectable, maxSelectCount);
    }

    @Override
    public void startSelectorWithPromptForResult(@NotNull Activity activity, @NotNull String roomId, boolean selectable, @Nullable Integer maxSelectCount, int requestCode) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        SelectorActivity.startForRoom(activity, roomId, selectable, maxSelectCount, requestCode);
    }

    @Override
    public void selectForResult(@NotNull Activity activity, @NotNull ArrayList<String> userIds, @NotNull ArrayList<String> names, int requestCode, boolean selectable) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(userIds, "userIds");
        Intrinsics.checkParameterIsNotNull(names, "names");
        // The fifth argument is fixed to true here, while selectForResultWithOptions lets the
        // caller supply it.
        SelectorActivity.startForAddingMembersWithOptions(activity, userIds, names, selectable, true, requestCode);
    }

    @Override
    public void selectForResultWithOptions(@NotNull Activity activity, @NotNull ArrayList<String> userIds, @NotNull ArrayList<String> names, int requestCode, boolean selectable, @Nullable Boolean enabled) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(userIds, "userIds");
        Intrinsics.checkParameterIsNotNull(names, "names");
        // A null enabled throws a NullPointerException instead of falling back to a default, so
        // callers of this variant must pass a value.
        if (enabled == null) {
            Intrinsics.throwNpe();
        }

        SelectorActivity.startForAddingMembersWithOptions(activity, userIds, names, selectable, enabled.booleanValue(), requestCode);
    }

    /**
     * The provider's init. Intentionally empty: this implementation holds nothing to set up, and a
     * null context is accepted.
     */
    @Override
    public void init(@Nullable Context context) {
    }

    @Override
    public void openContact(@NotNull Context context, @NotNull String roomId) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        // Passes the room id straight to the add-members-in-room starter; a plain Context is
        // enough, since no result is returned.
        SelectorActivity.startForAddingMembersInRoom(context, roomId);
    }

    @Override
    public void openSearch(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        SelectorActivity.startForSelection(context);
    }

    @Override
    public void openSearchWithKeyword(@NotNull Context context, @NotNull String roomId) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(roomId, "roomId");
        // The second parameter is a room id and goes unchanged to startForAddingToRoom; no search
        // keyword is passed here.
        SelectorActivity.startForAddingToRoom(context, roomId);
    }

    @Override
    public void openSearchResult(@NotNull Context context, @Nullable String keyword) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The room id takes its default, the empty string
        ForwardActivity.Companion.start(context, (BaseForwardModel)(new ForwardContent(keyword, "")));
    }
}
