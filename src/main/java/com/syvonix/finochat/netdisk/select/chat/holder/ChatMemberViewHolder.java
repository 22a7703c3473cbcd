/*
 * Renders one selectable room member row: an optional first-letter header, the display name, an
 * avatar, a checkbox and an optional bottom divider. bind reads a RoomMemberItem and sets every
 * view from it. A click on the row toggles the item's visible flag, which doubles as the selection
 * state. It then reports the new state through MemberSelectCallback, keyed by user id, and updates
 * the checkbox. Because RecyclerView reuses holders, each bind rewrites every view and replaces
 * the click listener.
 */
package com.syvonix.finochat.netdisk.select.chat.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.modules.room.detail.holder.RoomMemberItem;
import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.avatar.api.AvatarLoader;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.RoomMember;

public final class ChatMemberViewHolder extends RecyclerView.ViewHolder {
   /**
    * Stays null until setCallback is called; clicks before that only change the item and the
    * checkbox.
    */
   private MemberSelectCallback callback;
   private final TextView catalogView;
   private final TextView nameView;
   private final CheckBox checkBox;
   private final View dividerView;
   private final ImageView avatarView;
   
   public ChatMemberViewHolder(@NotNull View itemView) {
      super(itemView);
      Intrinsics.checkParameterIsNotNull(itemView, "itemView");
      View view = itemView.findViewById(R.id.tv_catalog);
      Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.tv_catalog)");
      this.catalogView = (TextView)view;
      view = itemView.findViewById(R.id.tv_name);
      Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.tv_name)");
      this.nameView = (TextView)view;
      view = itemView.findViewById(R.id.cb_select);
      Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.cb_select)");
      this.checkBox = (CheckBox)view;
      view = itemView.findViewById(R.id.divider_bottom);
      Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.divider_bottom)");
      this.dividerView = view;
      view = itemView.findViewById(R.id.iv_avatar);
      Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.iv_avatar)");
      this.avatarView = (ImageView)view;
   }
   
   /**
    * A null item returns at once, so a recycled holder keeps whatever the previous bind put on
    * screen.
    */
   public final void bind(@Nullable final RoomMemberItem item, boolean showCatalog, boolean showDivider) {
      if (item == null) {
         return;
      }
      
      final RoomMember member = item.getRoomMember();
      final String userId = member.getUserId();
      // The display name is resolved through the room's data handler, not read directly from the
      // member.
      final String name = member.getName(item.getRoom().getDataHandler());
      // The caller decides which rows carry the letter header; GONE also removes the header's
      // space from the layout.
      if (showCatalog) {
         this.catalogView.setVisibility(View.VISIBLE);
         this.catalogView.setText(item.getFirstLetter());
      } else {
         this.catalogView.setVisibility(View.GONE);
      }
      
      String displayName = name;
      TextView nameTextView = this.nameView;
      // TextUtils.isEmpty is true for null and for "", so a member whose name is "" shows the raw
      // user id instead.
      if (TextUtils.isEmpty(displayName)) {
         displayName = userId;
      } else {
         displayName = name;
      }
      nameTextView.setText(displayName);
      AvatarLoader loader = ImageLoaders.userAvatarLoader();
      View view = this.itemView;
      Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
      Context context = view.getContext();
      loader.loadDefault(context, userId, this.avatarView);
      // The listener is cleared before setChecked so that setting a recycled checkbox's state does
      // not fire a listener left on it.
      this.checkBox.setOnCheckedChangeListener(null);
      // The item's visible flag is the selection state; the click handler below writes the same
      // flag.
      this.checkBox.setChecked(item.getVisible());
      int dividerVisibility;
      // 0 and 8 are the values of View.VISIBLE and View.GONE.
      if (showDivider) {
         dividerVisibility = 0;
      } else {
         dividerVisibility = 8;
      }
      
      this.dividerView.setVisibility(dividerVisibility);
      // A new listener is set on every bind and captures this item and userId, so a recycled row
      // never acts on its old member.
      this.itemView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // The checkbox holds the current state. The handler flips the item flag first, then
            // notifies the callback, then updates the checkbox, so the callback already sees the
            // item in its new state.
            if (checkBox.isChecked()) {
               item.setVisible(false);
               MemberSelectCallback selectCallback = ChatMemberViewHolder.this.callback;
               if (selectCallback != null) {
                  Intrinsics.checkExpressionValueIsNotNull(userId, "userId");
                  selectCallback.onMemberSelected(userId, false);
               }
               
               checkBox.setChecked(false);
            } else {
               item.setVisible(true);
               MemberSelectCallback selectCallback = ChatMemberViewHolder.this.callback;
               if (selectCallback != null) {
                  Intrinsics.checkExpressionValueIsNotNull(userId, "userId");
                  selectCallback.onMemberSelected(userId, true);
               }
               
               checkBox.setChecked(true);
            }
            
         }
      }));
   }
   
   public final void setCallback(@NotNull MemberSelectCallback callback) {
      Intrinsics.checkParameterIsNotNull(callback, "callback");
      this.callback = callback;
   }
   
   /**
    * Receives the user id and true when a row becomes selected, false when it is deselected.
    */
   public interface MemberSelectCallback {
      void onMemberSelected(@NotNull String userId, boolean selected);
   }
}
