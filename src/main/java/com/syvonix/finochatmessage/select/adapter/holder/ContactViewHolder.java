/*
 * Binds one room row: it looks the room up in the store, loads its avatar and display name, sets
 * the check box, and installs a click listener. When the box is visible, a tap toggles the check,
 * asking the callback's canCheck before checking and calling onItemChecked before clearing. When
 * the box is hidden, a tap reports onItemClick. The toggled state is written back to the wrapper
 * so it survives rebinding and recycling.
 */
package com.syvonix.finochatmessage.select.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.avatar.api.RoomImageLoader;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.select.model.RoomSummaryWrapper;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class ContactViewHolder extends RecyclerView.ViewHolder {

  private final ImageView avatar;
  private final TextView nameView;
  /**
   * Its visibility also serves as the mode flag that the click listener reads at tap time.
   */
  private final CheckBox checkBox;
  /**
   * Set by the adapter right after creation; while null, clicks never reach anyone.
   */
  private ContactViewHolder.Callback callback;

  public ContactViewHolder(@NotNull View itemView) {
    super(itemView);
    Intrinsics.checkParameterIsNotNull(itemView, "itemView");
    // A layout missing any of these ids makes the not-null check throw here.
    View view = itemView.findViewById(R.id.contacts_avatar);
    Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.contacts_avatar)");
    avatar = (ImageView) view;
    view = itemView.findViewById(R.id.contacts_name);
    Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.contacts_name)");
    nameView = (TextView) view;
    view = itemView.findViewById(R.id.contacts_check_box);
    Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.contacts_check_box)");
    checkBox = (CheckBox) view;
  }

  public final void setCallback(@NotNull ContactViewHolder.Callback callback) {
    Intrinsics.checkParameterIsNotNull(callback, "callback");
    this.callback = callback;
  }

  public final void bind(@NotNull MXSession session, @NotNull IMXStore store,
      @NotNull final RoomSummaryWrapper wrapper, boolean checkable) {
    Intrinsics.checkParameterIsNotNull(session, "session");
    Intrinsics.checkParameterIsNotNull(store, "store");
    Intrinsics.checkParameterIsNotNull(wrapper, "wrapper");

    // The room is looked up fresh on every bind from the summary's room id.
    Room room = store.getRoom(wrapper.getSummary().getRoomId());
    // An unknown room clears the row, including any click listener from an earlier bind,
    // since recycled holders keep their old state.
    if (room != null) {
      RoomImageLoader loader = ImageLoaders.getRoomAvatarLoader();

      View view = this.itemView;
      Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
      Context context = view.getContext();
      Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
      RoomImageLoader.ImageLoaderUtil
          .loadRoomWithSummary(loader, context, session, room, wrapper.getSummary(), this.avatar, false, 32, null);
      TextView name = this.nameView;
      view = this.itemView;
      Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
      name.setText(RoomHelper
          .getRoomDisplayName(view.getContext(), session, room));
      // checkable is the adapter's combined value, so visibility tracks setCheckable after each
      // rebind.
      this.checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
      this.checkBox.setChecked(wrapper.isChecked());
      // A new listener is installed on every bind, so it captures the current wrapper and not one
      // from an earlier position.
      this.itemView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
        @Override
        public final void onClick(View clicked) {

          // The mode is decided by the box's visibility when tapped, not by the checkable argument
          // captured at bind.
          if (ContactViewHolder.this.checkBox.getVisibility() == View.VISIBLE) {
            // An already checked box is reported through onItemChecked and then cleared; with no
            // listener it is still cleared.
            if (ContactViewHolder.this.checkBox.isChecked()) {
              ContactViewHolder.Callback listener = ContactViewHolder.this.callback;
              if (listener != null) {
                String roomId = wrapper.getSummary().getRoomId();
                Intrinsics.checkExpressionValueIsNotNull(roomId, "wrapper.summary.roomId");
                listener.onItemChecked(roomId);
              }
            } else {
              // An unchecked box becomes checked only if a listener exists and canCheck returns
              // true. For example, canCheck returning false returns early and the box stays clear.
              ContactViewHolder.Callback listener = ContactViewHolder.this.callback;
              if (listener == null) {
                return;
              }

              String roomId = wrapper.getSummary().getRoomId();
              Intrinsics.checkExpressionValueIsNotNull(roomId, "wrapper.summary.roomId");
              if (!listener.canCheck(roomId)) {
                return;
              }
            }

            CheckBox box = ContactViewHolder.this.checkBox;
            // Toggle first, then copy the box's new state into the wrapper, which is what the
            // adapter's bulk operations and rebinds read.
            box.setChecked(!ContactViewHolder.this.checkBox.isChecked());
            wrapper.setChecked(ContactViewHolder.this.checkBox.isChecked());
          } else {
            // With the box hidden, the tap is a plain selection of this room.
            ContactViewHolder.Callback listener = ContactViewHolder.this.callback;
            if (listener != null) {
              String roomId = wrapper.getSummary().getRoomId();
              Intrinsics.checkExpressionValueIsNotNull(roomId, "wrapper.summary.roomId");
              listener.onItemClick(roomId);
            }
          }

        }
      }));
    } else {
      this.avatar.setImageDrawable(null);
      this.nameView.setText(null);
      this.checkBox.setVisibility(checkable ? View.VISIBLE : View.GONE);
      // The wrapper's state is still shown even though no room was found.
      this.checkBox.setChecked(wrapper.isChecked());
      this.itemView.setOnClickListener(null);
    }

  }

  /**
   * Implemented by ContactsAdapter, which forwards each call to its own callback.
   */
  public interface Callback {

    void onItemClick(@NotNull String roomId);

    boolean canCheck(@NotNull String roomId);

    void onItemChecked(@NotNull String roomId);
  }
}
