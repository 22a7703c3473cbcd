// Stand-in for BottomSheet's BottomSheet: only the members this project calls. A Dialog at the
// bottom of the screen with one row per visible menu item; choosing a row tells the listener and
// closes the sheet.
package com.kennyc.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kennyc.bottomsheet.menu.BottomSheetMenuItem;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet extends Dialog {
    private final List<MenuItem> items;
    private final BottomSheetListener listener;
    private final Object object;
    private int dismissEvent = BottomSheetListener.DISMISS_EVENT_MANUAL;
    /** Shown in place of the item rows when the builder was given a view. */
    View customView;
    /** Shown above the item rows when the builder was given one. */
    CharSequence title;

    BottomSheet(Context context, List<MenuItem> items, BottomSheetListener listener, Object object) {
        super(context);
        this.items = items;
        this.listener = listener;
        this.object = object;
        setOnShowListener(dialog -> {
            if (this.listener != null) {
                this.listener.onSheetShown(this, this.object);
            }
        });
        setOnDismissListener(dialog -> {
            if (this.listener != null) {
                this.listener.onSheetDismissed(this, this.object, dismissEvent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildContent());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Shows the menu items again after the list given to the builder changed. */
    public void refresh() {
        if (isShowing()) {
            setContentView(buildContent());
        }
    }

    private View buildContent() {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        if (title != null) {
            TextView header = new TextView(context);
            header.setText(title);
            header.setTextColor(Color.GRAY);
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            header.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
            list.addView(header);
        }
        for (final MenuItem item : items) {
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextColor(Color.BLACK);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight((int) (48 * density));
            row.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setCompoundDrawablePadding((int) (16 * density));
            row.setEnabled(item.isEnabled());
            row.setOnClickListener(v -> onItemClick(item));
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return customView != null ? customView : list;
    }

    private void onItemClick(MenuItem item) {
        if (item instanceof BottomSheetMenuItem) {
            ((BottomSheetMenuItem) item).invoke();
        }
        if (listener != null) {
            listener.onSheetItemSelected(this, item, object);
        }
        dismissEvent = BottomSheetListener.DISMISS_EVENT_ITEM_SELECTED;
        dismiss();
    }

    public static class Builder {
        private final Context context;
        private List<MenuItem> items = new ArrayList<>();
        private BottomSheetListener listener;
        private boolean cancelable = true;
        private View view;
        private CharSequence title;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMenuItems(List<MenuItem> menuItems) {
            items = menuItems;
            return this;
        }

        public Builder addMenuItem(MenuItem item) {
            items.add(item);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public BottomSheet create() {
            BottomSheet sheet = new BottomSheet(context, items, listener, null);
            sheet.setCancelable(cancelable);
            sheet.customView = view;
            sheet.title = title;
            return sheet;
        }

        /** Same as create(). */
        public BottomSheet build() {
            return create();
        }

        /** Creates the sheet and shows it. */
        public BottomSheet show() {
            BottomSheet sheet = create();
            sheet.show();
            return sheet;
        }
    }
}
