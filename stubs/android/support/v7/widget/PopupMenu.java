// Stand-in for the Android Support Library's PopupMenu: a framework PopupMenu behind the support
// listener types.
package android.support.v7.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public interface OnDismissListener {
        void onDismiss(PopupMenu menu);
    }

    private final android.widget.PopupMenu framework;

    public PopupMenu(Context context, View anchor) {
        this(context, anchor, Gravity.NO_GRAVITY);
    }

    public PopupMenu(Context context, View anchor, int gravity) {
        framework = new android.widget.PopupMenu(context, anchor, gravity);
    }

    public Menu getMenu() {
        return framework.getMenu();
    }

    public MenuInflater getMenuInflater() {
        return framework.getMenuInflater();
    }

    public void inflate(int menuRes) {
        framework.inflate(menuRes);
    }

    public void setForceShowIcon(boolean forceShowIcon) {
        framework.setForceShowIcon(forceShowIcon);
    }

    public void show() {
        framework.show();
    }

    public void dismiss() {
        framework.dismiss();
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        framework.setOnMenuItemClickListener(listener == null ? null : listener::onMenuItemClick);
    }

    public void setOnDismissListener(final OnDismissListener listener) {
        framework.setOnDismissListener(listener == null ? null : menu -> listener.onDismiss(this));
    }
}
