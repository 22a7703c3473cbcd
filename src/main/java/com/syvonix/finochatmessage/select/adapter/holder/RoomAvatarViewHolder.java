/*
 * Shows a single room's avatar. bindAvatar walks from the session to its data handler, then the
 * store, then the room, and loads the avatar through the room avatar loader. If any step yields
 * null, it returns without touching the image, so a recycled holder keeps whatever image it had
 * before.
 */
package com.syvonix.finochatmessage.select.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.avatar.api.RoomImageLoader;
import com.syvonix.finochatmessage.R;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class RoomAvatarViewHolder extends RecyclerView.ViewHolder {

   public RoomAvatarViewHolder(@NotNull View itemView) {
      super(itemView);
      View view = itemView.findViewById(R.id.room_member_avatar);
      Intrinsics.checkExpressionValueIsNotNull(view, "itemView.findViewById(R.id.room_member_avatar)");
      // The not-null check above throws if the layout lacks this id.
      this.avatar = (ImageView)view;
   }

   public final void bindAvatar(@NotNull MXSession session, @NotNull String roomId) {
      Intrinsics.checkParameterIsNotNull(session, "session");
      Intrinsics.checkParameterIsNotNull(roomId, "roomId");
      MXDataHandler dataHandler = session.getDataHandler();
      // Each link in the chain is null-checked. The first null ends the bind silently, without
      // clearing the view.
      if(dataHandler != null) {
         IMXStore store = dataHandler.getStore();
         if(store != null) {
            Room room = store.getRoom(roomId);
            if(room != null) {
               RoomImageLoader loader = ImageLoaders.getRoomAvatarLoader();
               View view = this.itemView;
               Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
               Context context = view.getContext();
               Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
               // Uses the item view's context, so loading is tied to this row's view.
               loader.loadRoom(context, session, room, this.avatar);
            }
         }
      }

   }

   @NotNull
   private ImageView avatar;
}
