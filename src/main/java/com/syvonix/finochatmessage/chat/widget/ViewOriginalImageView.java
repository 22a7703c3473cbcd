/*
 * Tappable bar for loading an image's original. It shows the formatted size, then progress,
 * success or failure, with a cancel icon while loading. bind must be called first: it stores the
 * size, subscribes throttled click handlers on the whole view and on the cancel icon, and sets
 * state 0. After that the host drives setState and showProgress. The click handler reads the
 * current state at click time, so setState decides whether a tap starts a load.
 */
package com.syvonix.finochatmessage.chat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.syvonix.finochat.util.FileSizeFormatter;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochatmessage.R;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ViewOriginalImageView extends FrameLayout {

    public static final Companion Companion = new Companion();

    public interface Callback {
        void onViewOriginal();

        void onCancel();
    }

    /**
     * 0 and 2 show the size label; 1 shows the cancel icon; 3 is success; 4 is failure. Other
     * values change no UI and make taps do nothing.
     */
    private int state;
    /**
     * Read by setState for states 0 and 2. Before bind it is 0, so the label formats a size of
     * zero.
     */
    private long imageSize;
    /**
     * Maps view ids to views that have been looked up. It is created on first use.
     */
    private HashMap viewCache;

    public ViewOriginalImageView(@NotNull Context context) {
        this(context, null, 0);
    }

    public ViewOriginalImageView(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewOriginalImageView(@NotNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflates the layout into this view. The label and cancel icon ids used below come from
        // that layout.
        LayoutInflater.from(context).inflate(R.layout.fc_view_view_original_image, this);
    }

    // In state 1 only the cancel button is shown; the label is left as it is
    public final void setState(int state) {
        this.state = state;
        switch (state) {
            case 0:
            case 2:
                TextView tvViewOriginalImage = (TextView) findCachedView(R.id.tvViewOriginalImage);
                tvViewOriginalImage.setText(getContext().getString(R.string.fc_view_original_image, FileSizeFormatter.formatSize(imageSize)));
                ImageView ivCancelViewOriginalImage = (ImageView) findCachedView(R.id.ivCancelViewOriginalImage);
                ViewExtensionsKt.setVisible(ivCancelViewOriginalImage, false);
                break;
            case 1:
                ImageView iv = (ImageView) findCachedView(R.id.ivCancelViewOriginalImage);
                ViewExtensionsKt.setVisible(iv, true);
                break;
            case 3:
                TextView tv = (TextView) findCachedView(R.id.tvViewOriginalImage);
                tv.setText(getContext().getString(R.string.fc_view_original_image_success));
                ImageView iv3 = (ImageView) findCachedView(R.id.ivCancelViewOriginalImage);
                ViewExtensionsKt.setVisible(iv3, false);
                break;
            case 4:
                TextView tv4 = (TextView) findCachedView(R.id.tvViewOriginalImage);
                tv4.setText(getContext().getString(R.string.fc_view_original_image_failure));
                ImageView iv4 = (ImageView) findCachedView(R.id.ivCancelViewOriginalImage);
                ViewExtensionsKt.setVisible(iv4, false);
                break;
            // Unknown states are stored but leave the label and icon as they are.
            default:
                return;
        }
    }

    @SuppressLint("CheckResult")
    public final void bind(long imageSize, @NotNull Callback callback) {
        this.imageSize = imageSize;
        // throttleFirst passes the first click and drops any further clicks within the next
        // second.
        RxView.clicks(this)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public final void accept(Object it) {
                        // Taps start a load only in states 0, 2 and 4, so a failed load can be
                        // retried. In states 1 and 3 taps are ignored.
                        switch (state) {
                            case 0:
                            case 2:
                            case 4:
                                callback.onViewOriginal();
                                break;
                        }
                    }
                });
        // Cancel clicks reach onCancel in any state. The icon is visible only in state 1.
        RxView.clicks(findCachedView(R.id.ivCancelViewOriginalImage))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new CancelClickObserver(callback));
        // Shows the size label and hides the cancel icon.
        setState(0);
    }

    public final void showProgress(int progress) {
        TextView tvViewOriginalImage = (TextView) findCachedView(R.id.tvViewOriginalImage);
        // Only the text changes. The progress value and the "%" sign are format arguments, and the
        // state must be set to 1 separately for the cancel icon to appear.
        tvViewOriginalImage.setText(getContext().getString(R.string.fc_view_original_image_progress, String.valueOf(progress), "%"));
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Falls back to findViewById when the id is not cached. A null result is stored too and looked
     * up again on the next call.
     */
    public View findCachedView(int resId) {
        if (viewCache == null)
            viewCache = new HashMap();

        View view = (View) viewCache.get(resId);

        if (view == null) {
            view = findViewById(resId);
            viewCache.put(resId, view);
        }

        return view;
    }
}
