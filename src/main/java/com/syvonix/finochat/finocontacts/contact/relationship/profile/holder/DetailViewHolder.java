/*
 * Shows one DetailItem as a title and value and picks its touch behavior by comparing item.name
 * against four labels read from string resources. Mail rows get a mail icon and long-press copy.
 * Hotline and call rows whose value starts with a digit get an icon, a highlight color, long-press
 * copy, and a click that opens the dialer. Department rows that have a param show an arrow and
 * open OrganizationActivity, closing the current screen. Any other row gets long-press copy only.
 * bind resets the shared view state before bindItem runs, and copying goes through a popup that
 * writes the text with ClipboardUtils.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.contacts.views.OrganizationActivity;
import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.utility.utils.ClipboardUtils;
import com.syvonix.utility.utils.ResourceKt;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DetailViewHolder extends RecyclerView.ViewHolder {
   private final TextView titleView;
   private final TextView contentView;
   private final ImageView arrowView;
   private final ImageView iconView;
   /**
    * These labels are resolved once per holder, and matching is exact text equality with
    * item.name, so a row gets special handling only when its name equals the localized string.
    */
   private final String callLabel;
   private final String hotlineLabel;
   private final String departmentLabel;
   private final String mailLabel;
   private final Context mContext;
   /**
    * The default content color is restored on every bind, because hotline and call rows switch to
    * another color.
    */
   private final int textColor;
   private final Activity mActivity;

   private final void showCopyPopup(final String text, View view) {
      // Inflated with no parent, so the popup's size comes from the wrap-content dimensions given
      // to the PopupWindow below.
      View popupView = LayoutInflater.from(view.getContext()).inflate(R.layout.finocontacts_menu_copy_mail, null);
      TextView textView = (TextView)popupView.findViewById(R.id.content);
      textView.setText(view.getResources().getString(R.string.copy));
      // The popup is focusable, and a background drawable, here transparent, together with
      // outside-touchable lets a tap outside close it.
      final PopupWindow popupWindow = new PopupWindow(popupView, -2, -2, true);
      popupWindow.setBackgroundDrawable(new ColorDrawable(0));
      popupWindow.setOutsideTouchable(true);
      popupView.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Dismisses the popup first, then copies the row's value.
            popupWindow.dismiss();
            ClipboardUtils.copyText(DetailViewHolder.this.mContext, text);
         }
      });
      // Anchored below the row, shifted right by 40 dp converted to pixels for the screen density.
      popupWindow.showAsDropDown(view, DimensionsKt.dip(this.mContext, 40), 0, 17);
   }

   private final void bindItem(final DetailItem item) {
      // The icon and arrow are hidden first so that each branch only turns on what it needs, and a
      // recycled holder does not keep them from another row type.
      this.arrowView.setVisibility(View.GONE);
      this.iconView.setVisibility(View.GONE);
      String label = item.name;
      if (TextUtils.equals(label, this.mailLabel)) {
         ViewExtensionsKt.setVisible(this.iconView, true);
         this.iconView.setImageResource(R.drawable.sdk_ic_mail);
         this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View it) {
               DetailViewHolder.this.showCopyPopup(item.value, DetailViewHolder.this.itemView);
               // Returning true consumes the long press, so no click also runs on release.
               return true;
            }
         });
      } else if (TextUtils.equals(label, this.hotlineLabel)) {
         // Only values starting with a digit are treated as dialable numbers.
         if (!Character.isDigit(item.value.charAt(0))) {
            // A value such as "N/A" leaves the row with plain text and no icon, while a value like
            // "400..." continues as a dialable number.
            return;
         }

         this.contentView.setTextColor(ResourceKt.attrColor(this.mContext, R.attr.TP_color_normal));
         ViewExtensionsKt.setVisible(this.iconView, true);
         this.iconView.setImageResource(R.drawable.sdk_ic_tel);
         this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View it) {
               DetailViewHolder.this.showCopyPopup(item.value, DetailViewHolder.this.itemView);
               return true;
            }
         });
         this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               // ACTION_DIAL with a "tel:" URI opens the dialer with the number filled in and does
               // not place the call.
               Uri uri = Uri.parse("tel:" + item.value);
               Intent intent = new Intent("android.intent.action.DIAL", uri);
               DetailViewHolder.this.mContext.startActivity(intent);
            }
         });
      } else if (TextUtils.equals(label, this.callLabel)) {
         // Same first-character digit check as the hotline branch.
         if (!Character.isDigit(item.value.charAt(0))) {
            return;
         }

         this.contentView.setTextColor(ResourceKt.attrColor(this.mContext, R.attr.TP_color_normal));
         ViewExtensionsKt.setVisible(this.iconView, true);
         this.iconView.setImageResource(R.drawable.sdk_ic_call);
         this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View it) {
               DetailViewHolder.this.showCopyPopup(item.value, DetailViewHolder.this.itemView);
               return true;
            }
         });
         this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               Uri uri = Uri.parse("tel:" + item.value);
               Intent intent = new Intent("android.intent.action.DIAL", uri);
               DetailViewHolder.this.mContext.startActivity(intent);
            }
         });
      } else if (TextUtils.equals(label, this.departmentLabel)) {
         // Department rows open only when a parameter is present; TextUtils.isEmpty covers both
         // null and "".
         if (TextUtils.isEmpty(item.param)) {
            return;
         }

         this.arrowView.setVisibility(View.VISIBLE);
         // Department rows offer navigation instead of copying, so any long-press listener from an
         // earlier bind is removed.
         this.itemView.setOnLongClickListener(null);
         this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               OrganizationActivity.Launcher launcher = OrganizationActivity.Launcher;
               // The organization screen receives the row's param, type and label, and finishing
               // the current activity lets it replace this screen instead of stacking on it.
               launcher.start(DetailViewHolder.this.mActivity, item.param, item.type, item.name);
               DetailViewHolder.this.mActivity.finish();
            }
         });
      } else {
         // Other rows drop any click listener left from an earlier bind; their long-press handler
         // returns false, unlike the other branches, so the press is not reported as consumed.
         this.itemView.setOnClickListener(null);
         this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View it) {
               DetailViewHolder.this.showCopyPopup(item.value, DetailViewHolder.this.itemView);
               return false;
            }
         });
      }

   }

   public final void bind(@Nullable DetailItem item) {
      // A null item leaves the row showing whatever it displayed before.
      if (item != null) {
         this.titleView.setText(item.name);
         this.contentView.setText(item.value);
         // Resets the arrow and color before bindItem so that only the matched branch changes
         // them.
         this.arrowView.setVisibility(View.GONE);
         this.contentView.setTextColor(this.textColor);
         this.bindItem(item);
      }

   }

   public DetailViewHolder(@NotNull Activity mActivity, @NotNull View itemView) {
      super(itemView);
      this.mActivity = mActivity;
      this.titleView = (TextView)itemView.findViewById(R.id.tv_title);
      this.contentView = (TextView)itemView.findViewById(R.id.tv_content);
      this.arrowView = (ImageView)itemView.findViewById(R.id.iv_enter);
      this.iconView = (ImageView)itemView.findViewById(R.id.iv_type);
      this.callLabel = itemView.getResources().getString(R.string.call);
      this.hotlineLabel = itemView.getResources().getString(R.string.hotline);
      this.departmentLabel = itemView.getResources().getString(R.string.department);
      this.mailLabel = itemView.getResources().getString(R.string.mail);
      // The item view's context is used for the dialer, clipboard and popup offset, while
      // mActivity is kept separately because the launcher and finish() need an Activity.
      this.mContext = itemView.getContext();
      this.textColor = ContextCompat.getColor(this.mContext, R.color.color_333333);
   }
}
