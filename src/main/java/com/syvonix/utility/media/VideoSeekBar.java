/*
 * Wraps a SeekBar and two labels, inflated from a layout into this FrameLayout, and shows a
 * position and a total length as clock text in milliseconds. setMax sets the bar's upper bound and
 * the length label. setProgress clamps to the bar's current max, so setMax should be called first,
 * then updates the position label. Both setters reach the child views through one id-to-view cache
 * filled on first lookup.
 */
package com.syvonix.utility.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvonix.utility.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 视频SeekBar插件
 */
public final class VideoSeekBar extends FrameLayout {
    public static final Companion Companion = new Companion(null);

    /**
     * Maps view ids to views found under this layout; it is created lazily on the first lookup.
     */
    private HashMap _$_findViewCache;

    public VideoSeekBar(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the layout's children directly, and every
        // constructor ends here, so the id lookups below depend on it.
        LayoutInflater.from(context).inflate(R.layout.fc_video_player_seek_bar, (ViewGroup) this);
    }

    public VideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // Mask bits choose defaults: bit 2 replaces attrs with null and bit 4 replaces
        // defStyleAttr with 0, so mask 6 from the one-argument constructor clears both.
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public VideoSeekBar(@NotNull Context context) {
        this(context, (AttributeSet) null, 0, 6, (DefaultConstructorMarker) null);
    }

    public VideoSeekBar(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, (DefaultConstructorMarker) null);
    }

    private final String formatTime(long j) {
        // Below one hour only minutes and seconds are shown, so 90000 becomes "01:30"; from one
        // hour on the hours lead, so 3723000 becomes "01:02:03".
        long seconds = j / 1000;
        return j < ((long) 3600000)
                ? String.format(java.util.Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
                : String.format(java.util.Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public View getCachedView(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        // A miss stores whatever findViewById returns; a stored null reads back as null and
        // triggers a fresh lookup next time.
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }

    public final void setMax(int i) {
        SeekBar seekBar = (SeekBar) getCachedView(R.id.seekBar);
        Intrinsics.checkExpressionValueIsNotNull(seekBar, "seekBar");
        seekBar.setMax(i);
        TextView textView = (TextView) getCachedView(R.id.tvMax);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tvMax");
        // The length label uses the same format as the position, e.g. 5400000 gives 5400 seconds,
        // shown as "01:30:00".
        textView.setText(formatTime((long) i));
    }

    public final void setOnSeekBarChangeListener(@NotNull SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        // Throws on a null listener; otherwise the inner bar's listener is replaced, not added to.
        Intrinsics.checkParameterIsNotNull(onSeekBarChangeListener, "listener");
        ((SeekBar) getCachedView(R.id.seekBar)).setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    public final void setProgress(int i) {
        SeekBar seekBar = (SeekBar) getCachedView(R.id.seekBar);
        Intrinsics.checkExpressionValueIsNotNull(seekBar, "seekBar");
        // With max 60000 and a request of 75000, the bar and label both show 60000, i.e. "01:00",
        // keeping them in step.
        i = Math.min(i, seekBar.getMax());
        seekBar = (SeekBar) getCachedView(R.id.seekBar);
        Intrinsics.checkExpressionValueIsNotNull(seekBar, "seekBar");
        seekBar.setProgress(i);
        TextView textView = (TextView) getCachedView(R.id.tvProgress);
        Intrinsics.checkExpressionValueIsNotNull(textView, "tvProgress");
        textView.setText(formatTime((long) i));
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
