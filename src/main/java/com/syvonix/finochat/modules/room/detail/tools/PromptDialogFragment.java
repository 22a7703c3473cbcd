/*
 * Shows a confirm or cancel prompt whose title, message, button labels and confirm color come from
 * its argument bundle. Views are bound and click streams are set up in onCreateView. The arguments
 * are applied in onStart, after the window's dim level is set, so they are read again each time
 * the dialog starts. Either button first dismisses the dialog and then reports the choice to the
 * close listener: true for confirm, false for cancel.
 */
package com.syvonix.finochat.modules.room.detail.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.jetbrains.anko.DimensionsKt;

import com.jakewharton.rxbinding2.view.RxView;
import com.syvonix.finochat.modules.base.ThemedFragment;
import com.syvonix.finochat.sdkcommon.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class PromptDialogFragment extends ThemedFragment {
    private TextView titleView;
    private TextView messageView;
    private TextView cancelView;
    private TextView confirmView;
    private OnCloseListener closeListener;

    @SuppressLint("CheckResult")
    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        // Long messages scroll inside the text view instead of stretching the dialog.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        // Only the first click in each one-second window passes, so a double tap cannot dismiss
        // and notify twice; the stream also goes through bindToLifecycle from the base fragment.
        RxView.clicks(cancelView)
            .compose(bindToLifecycle())
            .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe(o -> onCancelClicked(o));
        RxView.clicks(confirmView)
            .compose(bindToLifecycle())
            .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe(o -> onConfirmClicked(o));
    }

    private void onConfirmClicked(Object o) throws Exception {
        // Dismissal comes before notification, so the listener runs while the dialog is already
        // closing.
        dismiss();
        if (closeListener != null) {
            closeListener.onClose(true);
        }
    }

    private void applyArguments() {
        Bundle args = getArguments();
        // Without arguments the views keep whatever the layout defines.
        if (args != null) {
            Context context = getContext();
            if (context == null) {
                // Falls back to the title view's context when the fragment has none.
                context = titleView.getContext();
            }

            String title = args.getString("ARG_KEY_TITLE");
            titleView.setText(title);
            // The size is applied in pixels; without the key, 18 dp converted to pixels is used,
            // for example 54 px at 3x density.
            int textSize = args.getInt("ARG_KEY_TITLE_TEXT_SIZE", DimensionsKt.dip(getContext(), 18));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Defaults to a single line.
            int maxLines = args.getInt("ARG_KEY_TITLE_TEXT_MAX_LINES", 1);
            titleView.setMaxLines(maxLines);

            messageView.setText(args.getString("ARG_KEY_MESSAGE"));

            String cancel = args.getString("ARG_KEY_CANCEL");
            // A missing label falls back to the shared cancel string, and the confirm label below
            // follows the same rule.
            cancelView.setText(cancel == null ? context.getString(R.string.cancel) : cancel);
            String confirm = args.getString("ARG_KEY_CONFIRM");
            confirmView.setText(confirm == null ? context.getString(R.string.confirm) : confirm);
            // Read as a color resource ID; 0, which is also returned when the key is absent, keeps
            // the layout's color.
            int confirmColor = args.getInt("ARG_KEY_CONFIRM_TEXT_COLOR");
            if (confirmColor != 0) {
                confirmView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, confirmColor));
            }
        }
    }

    private void onCancelClicked(Object o) throws Exception {
        dismiss();
        if (closeListener != null) {
            closeListener.onClose(false);
        }
    }

    public interface OnCloseListener {
        void onClose(boolean confirm);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        // May be null, in which case the buttons only dismiss.
        this.closeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hide the dialog's title bar
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_fragment_prompt, container, false);
        bindViews(rootView);
        return rootView;
    }



    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Dims the content behind the dialog to 20 percent.
            attributes.dimAmount = 0.2f;
            window.setAttributes(attributes);
        }
        // Applied on each start, after onCreateView has created the views.
        applyArguments();
    }
}
