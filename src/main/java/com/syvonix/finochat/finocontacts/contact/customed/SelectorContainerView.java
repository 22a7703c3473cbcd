package com.syvonix.finochat.finocontacts.contact.customed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syvonix.finochat.finocontacts.R;

import java.util.List;

/**
 * Bottom bar of the multiple forward screens: a horizontal strip of the chosen rooms and the
 * confirm button, which shows the number chosen and is enabled once one is chosen.
 */
public final class SelectorContainerView extends LinearLayout {

    private final RecyclerView candidates;
    private final Button confirm;

    public SelectorContainerView(Context context) {
        this(context, null);
    }

    public SelectorContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        candidates = new RecyclerView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        candidates.setLayoutManager(layoutManager);
        addView(candidates, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        confirm = new Button(context);
        confirm.setId(R.id.confirm);
        confirm.setText(context.getString(R.string.confirm));
        confirm.setEnabled(false);
        addView(confirm, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public final void setAdapter(RecyclerView.Adapter<?> adapter) {
        candidates.setAdapter(adapter);
    }

    public final void setButtonListener(View.OnClickListener listener) {
        confirm.setOnClickListener(listener);
    }

    public final void scrollToLast(List<?> selected) {
        if (selected != null && !selected.isEmpty()) {
            candidates.scrollToPosition(selected.size() - 1);
        }
    }

    /** The count of chosen rooms on the button; total is the number of rooms there are to choose from. */
    public final void updateConfirmCount(List<?> selected, int total) {
        int count = selected == null ? 0 : selected.size();
        confirm.setEnabled(count > 0);
        confirm.setText(count > 0 ? getContext().getString(R.string.confirm_with_count, count)
                : getContext().getString(R.string.confirm));
    }
}
