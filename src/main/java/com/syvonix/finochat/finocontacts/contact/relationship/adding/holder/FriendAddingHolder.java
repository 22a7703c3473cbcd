/*
 * Binds one FriendAdding row: its name, an avatar loaded by fcid, and a click action chosen by
 * mode. In mode 257 a click opens FriendInfoActivityNew for that user. In any other mode the row
 * toggles its checkbox and reports each change to the ContactsCallback. The callback's getTags
 * list marks rows that cannot be selected, and its getNames list decides which rows start checked.
 * The callback is kept only when mode is 258, and bind reads it in every mode other than 257.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.adding.holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.contacts.group.ContactsCallback;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.FriendInfoActivityNew;
import com.syvonix.finochat.model.contact.FriendAdding;
import com.syvonix.finochat.repository.image.ImageLoaders;

import java.util.List;

public class FriendAddingHolder extends RecyclerView.ViewHolder {
   private final TextView nameView;
   private final ImageView avatarView;
   private final CheckBox checkBox;
   private final Drawable unselectedBackground;
   private final int mode;
   private ContactsCallback callback;

   /**
    * Flips the checkbox from its current state: unchecking reports only the fcid through setTitle,
    * and checking reports the fcid and name through setTitles.
    */
   private void toggleSelection(String fcid, String name, View view) {
      if (this.checkBox.isChecked()) {
         this.checkBox.setChecked(false);
         this.callback.setTitle(fcid);
      } else {
         this.checkBox.setChecked(true);
         this.callback.setTitles(fcid, name);
      }

   }

   private void openProfile(String fcid, String name, View view) {
      // The profile screen receives the user as the "userId" and "name" extras and is started from
      // the row's own context.
      Intent intent = (new Intent(this.itemView.getContext(), FriendInfoActivityNew.class)).putExtra("userId", fcid).putExtra("name", name);
      this.itemView.getContext().startActivity(intent);
   }

   public void bind(FriendAdding friend) {
      final String fcid = friend.getFcid();
      final String name = friend.getName();
      this.nameView.setText(name);
      // The avatar is looked up by fcid, not by display name.
      ImageLoaders.userAvatarLoader().loadDefault(this.itemView.getContext(), fcid, this.avatarView);
      View target;
      View.OnClickListener listener;
      if (this.mode == 257) {
         target = this.itemView;
         listener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               FriendAddingHolder.this.openProfile(fcid, name, view);
            }
         };
      } else {
         // Entries in the callback's tag list are shown as not selectable.
         List<String> tags = this.callback.getTags();
         // Locked rows get the uncheckable background and are made non-clickable; the early return
         // skips attaching the toggle listener.
         if (tags != null && tags.contains(fcid)) {
            this.checkBox.setBackground(this.unselectedBackground);
            this.checkBox.setClickable(false);
            this.itemView.setClickable(false);
            return;
         }

         List<String> names = this.callback.getNames();
         // Clears the locked background that a recycled holder may still carry from an earlier
         // locked row.
         this.checkBox.setBackground(null);
         // The checked state comes from the callback's list rather than from the holder, so a
         // recycled row shows the current selection; an fcid present in names shows checked, and a
         // null list shows unchecked.
         this.checkBox.setChecked(names != null && names.contains(fcid));
         this.checkBox.setVisibility(View.VISIBLE);
         target = this.itemView;
         listener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               FriendAddingHolder.this.toggleSelection(fcid, name, view);
            }
         };
      }

      // Both branches meet here, so the row view gets exactly one click listener per bind.
      target.setOnClickListener(listener);
   }

   public FriendAddingHolder(View itemView, int mode, ContactsCallback callback) {
      super(itemView);
      this.nameView = (TextView)itemView.findViewById(R.id.nickname);
      this.avatarView = (ImageView)itemView.findViewById(R.id.iv_avatar);
      this.checkBox = (CheckBox)itemView.findViewById(R.id.check_box);
      this.unselectedBackground = ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_checkbox_uncheckable);
      this.mode = mode;
      // The checkbox is shown and the callback kept only in mode 258; in other modes the callback
      // field stays null.
      if (this.mode == 258) {
         this.checkBox.setVisibility(View.VISIBLE);
         this.callback = callback;
      }

   }
}
