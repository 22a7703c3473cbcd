/*
 * Shows a themed dialog fragment with a message and one confirm button. onCreateView removes the
 * title, inflates the layout and wires the button. onStart dims the background and fills text and
 * colour from the arguments bundle, so arguments must be set before the dialog starts. A confirm
 * tap dismisses the dialog and then reports true to the listener given through setCallback, if
 * there is one. Views looked up by id are cached until the view is destroyed.
 */
package com.syvonix.finochat.modules.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvonix.finochat.modules.base.ThemedFragment;
import com.syvonix.finochat.sdkcommon.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfirmDialog extends ThemedFragment {
    public static final Companion companion = new Companion(null);
    private TextView confirmView;
    private TextView messageView;
    /**
     * Set through setCallback and null when no listener was given; in that case a confirm tap only
     * dismisses the dialog.
     */
    private ConfirmListener callback;
    /**
     * Map from view id to the found view, created on first lookup, filled by findCachedView and
     * emptied in onDestroyView.
     */
    private HashMap viewCache5;

    /**
     * Static read of the callback field, so the click consumer gets the listener that is current
     * at tap time rather than the one present when the subscription was made.
     */
    public static final ConfirmListener callbackOf(ConfirmDialog dialog) {
        return dialog.callback;
    }

    private final void bindViews(View contentView) {
        this.confirmView = (TextView) contentView.findViewById(R.id.tv_confirm);
        this.messageView = (TextView) contentView.findViewById(R.id.tv_message);
        TextView confirm = this.confirmView;

        // Clicks are tied to the fragment lifecycle and throttled on the main thread. The first
        // tap passes and further taps within one second are dropped, so a fast double tap
        // dismisses and notifies only once.
        com.jakewharton.rxbinding2.view.RxView.clicks(confirm).compose(this.bindToLifecycle())
                .throttleFirst(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public final void accept(Object it) {
                        // Dismiss runs before the listener, so the listener is called on a dialog
                        // that is already closing.
                        ConfirmDialog.this.dismiss();
                        if (ConfirmDialog.callbackOf(ConfirmDialog.this) != null) {
                            ConfirmListener listener = ConfirmDialog.callbackOf(ConfirmDialog.this);
                            if (listener != null) {
                                listener.onConfirmed(true);
                            }
                        }
                    }
                });
    }

    /**
     * Called from onStart, after onCreateView has bound the views; when there are no arguments
     * nothing is changed.
     */
    private final void updateContent() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            Context context = this.getContext();

            TextView textView;
            if (this.messageView != null) {
                textView = this.messageView;
                if (textView != null) {
                    // A missing message key falls back to a built-in placeholder string.
                    textView.setText(bundle.getString("ARG_KEY_MESSAGE", "空提示"));
                }
            }

            if (this.confirmView != null) {
                textView = this.confirmView;
                if (textView != null) {
                    textView.setText(context.getString(R.string.confirm));
                }

                // getInt returns 0 for a missing key, and 0 keeps the layout's own text colour;
                // any other value is read as a colour resource id.
                int colorRes = bundle.getInt("ARG_KEY_CONFIRM_TEXT_COLOR");
                if (colorRes != 0) {
                    textView = this.confirmView;
                    if (textView != null) {
                        textView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, colorRes));
                    }
                }
            }

        }
    }

    @Override
    public View findCachedView(int id) {
        // The map is created on the first lookup, not at construction.
        if (this.viewCache5 == null) {
            this.viewCache5 = new HashMap();
        }

        View viewCached = (View) this.viewCache5.get(id);
        if (viewCached == null) {
            View view1 = getView();
            // Before the fragment has a view this returns null and caches nothing, so a later call
            // can still find the view.
            if(view1 == null)
                return null;
            viewCached = view1.findViewById(id);
            // The result of findViewById is cached even when it is null, so an id that is absent
            // from the layout is not searched for again.
            this.viewCache5.put(id, viewCached);
        }

        return viewCached;
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache5 != null) {
            this.viewCache5.clear();
        }

    }

    public final void setCallback(@NotNull ConfirmListener callback) {
        ((ConfirmDialog)this).callback = callback;
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The no-title feature is requested on the dialog before the content is inflated.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = inflater.inflate(R.layout.dialog_fragment_adviser, container, false);
        this.bindViews(contentView);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache once the view is gone stops a recreated view from receiving
        // references to the old views.
        this.clearViewCache();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Dims the content behind the dialog to 40 percent.
            lp.dimAmount = 0.4F;
            window.setAttributes(lp);
        }

        // Content is refreshed on every start, so the argument values are applied again each time
        // the dialog comes back into view.
        this.updateContent();
    }

    public interface ConfirmListener {
        void onConfirmed(boolean confirmed);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
