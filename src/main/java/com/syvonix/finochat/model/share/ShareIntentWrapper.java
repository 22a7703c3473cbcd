/*
 * Holds an Android Intent together with an optional icon Drawable and a required display name, all
 * fixed at construction and exposed through getters.
 */
package com.syvonix.finochat.model.share;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShareIntentWrapper {
    @NotNull
    private final Intent intent;
    @Nullable
    private final Drawable icon;
    @NotNull
    private final String name;

    public ShareIntentWrapper(@NotNull Intent intent, @Nullable Drawable icon, @NotNull String name) {
        // The intent and name are rejected with an exception when null. Only the icon may be
        // absent, so callers of getIcon must handle null.
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        Intrinsics.checkParameterIsNotNull(name, "name");

        this.intent = intent;
        this.icon = icon;
        this.name = name;
    }

    @Nullable
    public final Drawable getIcon() {
        return this.icon;
    }

    @NotNull
    public final Intent getIntent() {
        return this.intent;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }
}
