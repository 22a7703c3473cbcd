/*
 * Collects chat-selector options through chained setters into one ChatSelectorConfig and records
 * the caller as a Context, Activity or Fragment. build() wraps the builder in a
 * ChatSelectorNavigator, which reads both the config and the caller when it navigates. Each setter
 * writes straight into the same config and returns this, so setters may run in any order. The
 * navigator keeps the builder itself, so it sees changes made even after build.
 */
package com.syvonix.finochat.modules.room.router;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChatSelectorBuilder {
    public static final Companion Companion = new Companion(null);
    /**
     * Fallback caller that ChatSelectorNavigator consults only when context or activity is null.
     */
    private Fragment fragment;
    private final ChatSelectorConfig<Parcelable> config;
    private Activity activity;
    private Context context;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Nullable
    public final Context getContext() {
        return this.context;
    }

    @Nullable
    public final Activity getActivity() {
        return this.activity;
    }

    @Nullable
    public final Fragment getFragment() {
        return this.fragment;
    }

    @NotNull
    public final ChatSelectorConfig<Parcelable> getConfig() {
        return this.config;
    }

    /**
     * When this is never called, the limit is Integer.MAX_VALUE, taken from the config defaults.
     */
    @NotNull
    public final ChatSelectorBuilder setMaxSelectableCount(int maxSelectableCount) {
        this.config.setMaxSelectableCount(Math.min(maxSelectableCount, Integer.MAX_VALUE));
        return this;
    }

    @NotNull
    public final ChatSelectorBuilder setTitle(@Nullable String title) {
        this.config.setTitle(title);
        return this;
    }

    @NotNull
    public final ChatSelectorBuilder setUserId(@Nullable String userId) {
        this.config.setUserId(userId);
        return this;
    }

    @NotNull
    public final ChatSelectorBuilder setOnlyGroupChats(boolean onlyGroupChats) {
        this.config.setOnlyGroupChats(onlyGroupChats);
        return this;
    }

    @NotNull
    public final ChatSelectorBuilder setAllowSearch(boolean allowSearch) {
        this.config.setAllowSearch(allowSearch);
        return this;
    }

    @NotNull
    public final ChatSelectorBuilder setDefaultSelectedChats(@Nullable ArrayList<String> defaultSelectedChats) {
        this.config.setDefaultSelectedChats(defaultSelectedChats);
        return this;
    }

    /**
     * Unlike the config's own setter, this one rejects a null payload.
     */
    @NotNull
    public final ChatSelectorBuilder setParams1(@NotNull Parcelable params) {
        Intrinsics.checkParameterIsNotNull(params, "params");
        this.config.setParams1(params);
        return this;
    }

    @NotNull
    public final ChatSelectorNavigator build() {
        return new ChatSelectorNavigator(this);
    }

    /**
     * Runs the no-arg constructor first so config exists. activity is filled only when the context
     * really is an Activity, which navigateForResult needs.
     */
    public ChatSelectorBuilder(@NotNull Context context) {
        this();
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * The activity serves both as the context for navigate and as the activity for
     * navigateForResult.
     */
    public ChatSelectorBuilder(@NotNull Activity activity) {
        this();
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.activity = activity;
        this.context = activity;
    }

    public ChatSelectorBuilder() {
        // Mask 1023 has all ten low bits set, so every field takes its default: the preset router
        // path, empty userId, roomId and title, Integer.MAX_VALUE as the limit, both flags false,
        // no preselected chats, action 1 and no payload.
        this.config = new ChatSelectorConfig<>(null, null, null, null, 0, false, false, null, 0, null, 1023, null);
    }
}
