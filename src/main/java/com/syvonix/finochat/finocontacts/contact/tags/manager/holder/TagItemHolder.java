/*
 * Binds one tagged friend into a list row: a catalog letter header, a display name, an avatar and
 * a bottom divider. bind also installs two listeners on itemView. The touch listener records each
 * finger-down position, relative to the row, in touchPoint. The long-click listener shifts that
 * point by the row's window position in location, then shows a delete popup at that spot. Picking
 * the menu item hands the wrapper to the activity when the activity implements
 * OnTagDeleteListener. The static methods expose the private touch point, the location array and
 * the popup factory.
 */
package com.syvonix.finochat.finocontacts.contact.tags.manager.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.avatar.api.AvatarLoader;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class TagItemHolder extends RecyclerView.ViewHolder {

    private TextView nameView;
    private ImageView avatarView;
    private TextView catalogView;
    /**
     * Reused for every gesture: it is set in row coordinates on each finger-down, then offset in
     * place into window coordinates on a long click.
     */
    private final PointF touchPoint;
    /**
     * Two-element buffer that getLocationInWindow fills with the row's window x and y.
     */
    private final int[] location;
    private View dividerView;

    // Anchors the popup on a zero-sized view placed at the last touch point.
    private final PopupMenu createPopupMenu(Activity activity) {
        // A PopupMenu needs an anchor view, so a zero-sized view is created and added to the
        // activity's content root at the touch point.
        final View view = new View((Context) activity);
        final ViewGroup group = (ViewGroup) activity.findViewById(android.R.id.content);
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        group.addView(view);
        view.setX(this.touchPoint.x);
        view.setY(this.touchPoint.y);
        // Gravity 17 is Gravity.CENTER, which is CENTER_HORIZONTAL (1) combined with
        // CENTER_VERTICAL (16).
        PopupMenu popupMenu = new PopupMenu((Context) activity, view, 17);
        // Removing the anchor on dismiss stops repeated long clicks from piling up invisible views
        // in the content root.
        popupMenu.setOnDismissListener((PopupMenu.OnDismissListener) (new PopupMenu.OnDismissListener() {
            @Override
            public final void onDismiss(PopupMenu it) {
                group.removeView(view);
            }
        }));
        return popupMenu;
    }

    public final void bind(@NotNull final FriendWrapper wrapper, boolean showCatalog, boolean showDivider, @NotNull final Activity activity) {

        Intrinsics.checkParameterIsNotNull(wrapper, "wrapper");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // The user id serves twice: as the avatar key and as the fallback display name.
        final String userId = wrapper.getTagUser().getToFcid();
        final String name = wrapper.getTagUser().getRemark();
        if (showCatalog) {
            this.catalogView.setVisibility(View.VISIBLE);
            this.catalogView.setText(wrapper.getSortLetter());
        } else {
            this.catalogView.setVisibility(View.GONE);
        }

        TextView nameTextView = this.nameView;
        CharSequence remarkText = (CharSequence) name;
        CharSequence displayName;
        // A null or empty remark falls back to the user id. For example, remark "" with id "u1"
        // shows "u1".
        if (remarkText != null && remarkText.length() != 0) {
            displayName = remarkText;
        } else {
            displayName = (CharSequence) userId;
        }

        nameTextView.setText(displayName);
        AvatarLoader avatarLoader = ImageLoaders.userAvatarLoader();
        View holderView = this.itemView;
        Intrinsics.checkExpressionValueIsNotNull(holderView, "itemView");
        Context context = holderView.getContext();
        avatarLoader.loadDefault(context, userId, this.avatarView);
        // 0 and 8 are View.VISIBLE and View.GONE.
        this.dividerView.setVisibility(showDivider ? 0 : 8);
        this.itemView.setOnTouchListener((View.OnTouchListener) (new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                Intrinsics.checkExpressionValueIsNotNull(event, "event");
                // Masked action 0 is ACTION_DOWN, so only the first contact point of a gesture is
                // recorded.
                if (event.getActionMasked() == 0) {
                    TagItemHolder.this.touchPoint.set(event.getX(), event.getY());
                }

                // Returning false leaves the event unconsumed, so the view still detects the long
                // click.
                return false;
            }
        }));
        this.itemView.setOnLongClickListener((View.OnLongClickListener) (new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View it) {
                TagItemHolder.this.itemView.getLocationInWindow(TagItemHolder.this.location);
                // For example, a touch at (20, 30) inside a row whose window position is (0, 400)
                // becomes (20, 430), the spot where the anchor is placed.
                TagItemHolder.this.touchPoint.offset((float) TagItemHolder.this.location[0], (float) TagItemHolder.this.location[1]);
                PopupMenu popupMenu = TagItemHolder.this.createPopupMenu(activity);
                popupMenu.getMenuInflater().inflate(R.menu.finocontacts_edit_tag_delete_item, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener((PopupMenu.OnMenuItemClickListener) (new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public final boolean onMenuItemClick(MenuItem item) {

                        // If the activity is not a listener, the click does nothing, but it still
                        // returns true and so counts as handled.
                        if (activity instanceof TagItemHolder.OnTagDeleteListener) {
                            ((TagItemHolder.OnTagDeleteListener) activity).onTagDelete(wrapper);
                        }

                        return true;
                    }
                }));
                popupMenu.show();
                // Returning true consumes the long click, so no ordinary click follows it.
                return true;
            }
        }));
    }

    public static final PointF getTouchPoint(TagItemHolder holder) {
        return holder.touchPoint;
    }

    public static final PopupMenu createPopupMenuFor(TagItemHolder holder, Activity activity) {
        return holder.createPopupMenu(activity);
    }


    public static final int[] getLocation(TagItemHolder holder) {
        return holder.location;
    }

    /**
     * Finds each child view once; the item layout must contain tv_name, iv_avatar, tv_catalog and
     * divider_bottom, or the not-null checks throw.
     */
    public TagItemHolder(@NotNull View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        View view = itemView.findViewById(R.id.tv_name);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.tv_name)");
        this.nameView = (TextView) view;
        view = itemView.findViewById(R.id.iv_avatar);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.iv_avatar)");
        this.avatarView = (ImageView) view;
        view = itemView.findViewById(R.id.tv_catalog);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.tv_catalog)");
        this.catalogView = (TextView) view;
        this.touchPoint = new PointF();
        this.location = new int[2];
        view = itemView.findViewById(R.id.divider_bottom);
        Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.divider_bottom)");
        this.dividerView = view;
    }

    public interface OnTagDeleteListener {

        void onTagDelete(@NotNull FriendWrapper wrapper);
    }
}
