/*
 * Binds one DetailItem to a row that shows its name and value. A department row that carries an id
 * shows qrEnterIcon and opens the organization page on tap. Any other row instead offers a copy
 * popup on long press that puts the value on the clipboard.
 */
package com.syvonix.finochat.mine.model;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syvonix.finochat.mine.R;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.utility.utils.ClipboardUtils;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DetailViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    private final TextView contentView;
    private final ImageView qrEnterIcon;
    private final String callText;
    private final String hotlineText;
    private final Context context;

    /**
     * Looks up the row's views and resources once, so each bind only sets text and listeners.
     */
    public DetailViewHolder(@NotNull View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        qrEnterIcon = (ImageView) itemView.findViewById(R.id.iv_qr_enter);
        callText = itemView.getResources().getString(R.string.call);
        hotlineText = itemView.getResources().getString(R.string.hotline);
        context = itemView.getContext();
    }

    private void showCopyPopup(final String text, View view) {
        View contentView = LayoutInflater.from(view.getContext()).inflate(
                R.layout.finomine_menu_copy_mail, null);
        TextView textView = (TextView) contentView.findViewById(R.id.content);
        textView.setText(view.getResources().getString(R.string.copy));
        // The final true makes the popup focusable. Together with the transparent background and
        // outside touchability, this lets a tap outside close it.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                popupWindow.dismiss();
                ClipboardUtils.copyText(context, text);
            }
        });
        // Drops the popup below the anchor row, shifted 40 dp to the side; dip converts that
        // amount to pixels.
        popupWindow.showAsDropDown(view, DimensionsKt.dip(context, 40), 0, Gravity.CENTER);
    }

    private void bindItem(final DetailItem item) {
        // Holders are recycled, so both listeners are reset on every bind; otherwise a row could
        // keep a listener from an item it showed before.
        itemView.setOnClickListener(null);
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showCopyPopup(item.value, itemView);
                return false;
            }
        });
        // A department row with an id opens the organization page instead of offering copy
        if ("部门".equals(item.name) && !TextUtils.isEmpty(item.id)) {
            ViewExtensionsKt.setVisible(qrEnterIcon, true);
            itemView.setOnLongClickListener(null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes item.type as is. DetailItem's constructor never sets it, so it is
                    // null unless a caller assigned it.
                    Postcard postcard = ARouter.getInstance().build("/finocontacts/OrganizationActivity")
                            .withString("EXTRA_TYPE", item.type)
                            .withString("EXTRA_ID", item.id)
                            .withString("EXTRA_NAME", item.name);
                    postcard.navigation(itemView.getContext());
                }
            });
        } else {
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
            qrEnterIcon.setVisibility(View.INVISIBLE);
            itemView.setOnClickListener(null);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showCopyPopup(item.value, itemView);
                    // Returning false marks the long press as not consumed.
                    return false;
                }
            });
        }
    }

    /**
     * A null item returns early, leaving the holder with the text and listeners of whatever it
     * showed before.
     */
    public final void bind(@Nullable DetailItem item) {
        if (item == null) {
            return;
        }
        titleView.setText(item.name);
        contentView.setText(item.value);
        bindItem(item);
    }
}
