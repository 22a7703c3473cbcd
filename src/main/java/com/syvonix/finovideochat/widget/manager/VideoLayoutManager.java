/*
 * Holds process-wide state for video call rendering: one layout configuration built when the class
 * loads, plus the local view, remote view and call layout that other code sets and reads. All
 * fields are static behind the single INSTANCE, so the view set last is what every caller sees
 * until it is replaced or set to null.
 */
package com.syvonix.finovideochat.widget.manager;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.call.VideoLayoutConfiguration;

@SuppressLint(value={"StaticFieldLeak"})
public final class VideoLayoutManager {
    public static final VideoLayoutManager INSTANCE;
    @Nullable
    private static RelativeLayout callLayout;
    // Built only once from the display size at class load, so a later rotation or resize is not
    // reflected. getLayoutConfig hands this same object to every caller, so a change made through
    // it is shared.
    private static VideoLayoutConfiguration layoutConfig;
    @Nullable
    private static View localView;
    @Nullable
    private static View remoteView;

    // Full-screen layout sized to the display; portrait unless the system is in landscape
    static {
        VideoLayoutManager videoLayoutManager = new VideoLayoutManager();
        INSTANCE = videoLayoutManager;
        Resources resources = Resources.getSystem();
        Intrinsics.checkExpressionValueIsNotNull((Object)resources, "Resources.getSystem()");
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;
        resources = Resources.getSystem();
        Intrinsics.checkExpressionValueIsNotNull((Object)resources, "Resources.getSystem()");
        // Any orientation other than landscape, including undefined, counts as portrait.
        boolean portrait = resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        // For example, a 1080 by 2340 display gives width 1080 and height 2340, with the first
        // four arguments fixed at 0, 0, 25 and 25.
        layoutConfig = new VideoLayoutConfiguration(0, 0, 25, 25, widthPixels, heightPixels);
        layoutConfig.mIsPortrait = portrait;
    }

    private VideoLayoutManager() {
    }

    @NotNull
    public final VideoLayoutConfiguration getLayoutConfig() {
        return layoutConfig;
    }

    @Nullable
    public final View getLocalView() {
        return localView;
    }

    @Nullable
    public final View getRemoteView() {
        return remoteView;
    }

    public final void setLocalView(@Nullable View view) {
        localView = view;
    }

    public final void setRemoteView(@Nullable View view) {
        remoteView = view;
    }

    public final void setCallLayout(@Nullable RelativeLayout relativeLayout) {
        callLayout = relativeLayout;
    }
}
