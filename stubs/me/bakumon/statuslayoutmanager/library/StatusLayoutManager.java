// Stand-in for StatusLayoutManager (Bakumon): only the members this project calls.
package me.bakumon.statuslayoutmanager.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Swaps a content view in its parent for an empty-state view and back; the empty view takes the
 * content view's place and layout params.
 */
public class StatusLayoutManager {
    private final View contentLayout;
    private final View emptyLayout;
    private final int backgroundColor;
    private final boolean hasBackgroundColor;
    private View current;

    private StatusLayoutManager(Builder builder) {
        this.contentLayout = builder.contentLayout;
        this.emptyLayout = builder.emptyLayout;
        this.backgroundColor = builder.backgroundColor;
        this.hasBackgroundColor = builder.hasBackgroundColor;
        this.current = contentLayout;
    }

    public void showEmptyLayout() {
        if (emptyLayout != null) {
            if (hasBackgroundColor) {
                emptyLayout.setBackgroundColor(backgroundColor);
            }
            replaceWith(emptyLayout);
        }
    }

    public View getEmptyLayout() {
        return emptyLayout;
    }

    public void showSuccessLayout() {
        replaceWith(contentLayout);
    }

    private void replaceWith(View view) {
        if (current == view) {
            return;
        }
        ViewGroup parent = (ViewGroup) current.getParent();
        if (parent == null) {
            return;
        }
        int index = parent.indexOfChild(current);
        ViewGroup.LayoutParams params = current.getLayoutParams();
        parent.removeViewAt(index);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        parent.addView(view, index, params);
        current = view;
    }

    public static class Builder {
        private final View contentLayout;
        private View emptyLayout;
        private int backgroundColor;
        private boolean hasBackgroundColor;

        public Builder(View contentLayout) {
            this.contentLayout = contentLayout;
        }

        public Builder setEmptyLayout(View emptyLayout) {
            this.emptyLayout = emptyLayout;
            return this;
        }

        /** The empty view inflated from a layout, with the content view's parent for its params. */
        public Builder setEmptyLayout(int emptyLayoutResId) {
            ViewGroup parent = contentLayout.getParent() instanceof ViewGroup ? (ViewGroup) contentLayout.getParent() : null;
            this.emptyLayout = LayoutInflater.from(contentLayout.getContext()).inflate(emptyLayoutResId, parent, false);
            return this;
        }

        public Builder setDefaultLayoutsBackgroundColor(int color) {
            this.backgroundColor = color;
            this.hasBackgroundColor = true;
            return this;
        }

        public StatusLayoutManager build() {
            return new StatusLayoutManager(this);
        }
    }
}
