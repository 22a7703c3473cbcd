/*
 * Turns a ChatSelectorBuilder into an ARouter navigation. A postcard is built for the config's
 * route with the whole config attached under the key EXTRA_CONFIG, then started from the builder's
 * context or activity, falling back to its fragment. The Companion creates builders, so a call
 * runs fromContext or fromActivity, then setters, then build, then navigate or navigateForResult.
 */
package com.syvonix.finochat.modules.room.router;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ChatSelectorNavigator {
    public static final Companion Companion = new Companion(null);
    @NotNull
    private final ChatSelectorBuilder builder;

    /**
     * A new postcard is built on each call, so config changes made between calls are included.
     */
    private final Postcard buildPostcard(ChatSelectorBuilder chatSelectorBuilder) {
        ChatSelectorConfig<Parcelable> config = chatSelectorBuilder.getConfig();
        Postcard postcard = ARouter.getInstance().build(config.getActivityRouterPath()).withParcelable("EXTRA_CONFIG", (Parcelable) config);
        Intrinsics.checkExpressionValueIsNotNull(postcard, "ARouter.getInstance().bu\u2026ble(EXTRA_CONFIG, config)");
        return postcard;
    }

    public final void navigate() {
        ChatSelectorBuilder builder = this.builder;
        Postcard buildPostcard = buildPostcard(builder);
        Context context = builder.getContext();
        // The context is used first; without it the fragment's context is used, and with neither,
        // nothing is started and no error is raised.
        if (context == null) {
            Fragment fragment = builder.getFragment();
            if (fragment != null) {
                buildPostcard.navigation(fragment.getContext());
            }
        } else {
            buildPostcard.navigation(context);
        }
    }

    /**
     * Results go back to an Activity, so a builder made from a plain Context has no activity and
     * falls back to the fragment's activity. With no fragment either, the call does nothing.
     */
    public final void navigateForResult(int requestCode) {
        ChatSelectorBuilder builder = this.builder;
        Postcard buildPostcard = buildPostcard(builder);
        Activity activity = builder.getActivity();
        if (activity == null) {
            Fragment fragment = builder.getFragment();
            if (fragment != null) {
                buildPostcard.navigation(fragment.getActivity(), requestCode);
            }
        } else {
            buildPostcard.navigation(activity, requestCode);
        }
    }

    public ChatSelectorNavigator(@NotNull ChatSelectorBuilder chatSelectorBuilder) {
        Intrinsics.checkParameterIsNotNull(chatSelectorBuilder, "builder");
        this.builder = chatSelectorBuilder;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final ChatSelectorBuilder fromContext(@NotNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            return new ChatSelectorBuilder(context);
        }

        @NotNull
        public final ChatSelectorBuilder fromActivity(@NotNull Activity activity) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            return new ChatSelectorBuilder(activity);
        }
    }
}
