/*
 * Binds one search filter row: it shows the filter name and decides what a click does. For
 * "members", it opens the room member list for roomId, or shows a toast when roomId is null. For
 * "media", it opens the image and video screen for the room. Any other type is passed as a string
 * to the FilterClickListener, which the adapter sets when it creates the holder.
 */
package com.syvonix.finochatmessage.search.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.syvonix.finochatmessage.R;
import com.syvonix.finochatmessage.chat.ui.ImageAndVideoActivity;
import com.syvonix.finochatmessage.detail.view.RoomMembersActivity;
import com.syvonix.finochatmessage.search.model.SearchFilter;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FilterViewHolder extends RecyclerView.ViewHolder {
   private FilterViewHolder.FilterClickListener listener;
   private final TextView nameView;

   public final void bind(@NotNull SearchFilter filter, @Nullable String roomId) {
      Intrinsics.checkParameterIsNotNull(filter, "filter");
      TextView tvName = this.nameView;
      Intrinsics.checkExpressionValueIsNotNull(tvName, "tvName");
      tvName.setText(filter.getName());
      // Clicks are throttled to one per second.
      RxView.clicks(this.itemView).throttleFirst(1L, TimeUnit.SECONDS).subscribe((Consumer)(new Consumer<Object>() {
         @Override
         public final void accept(Object click) {
            if(Intrinsics.areEqual(filter.getType(), "members")) {
               if(roomId != null) {
                  View itemView = FilterViewHolder.this.itemView;
                  Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
                  RoomMembersActivity.startForRoom(itemView.getContext(), roomId, 6);
               } else {
                  View itemView = FilterViewHolder.this.itemView;
                  Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
                  Context context = itemView.getContext();
                  Intrinsics.checkExpressionValueIsNotNull(context, "itemView.context");
                  ToastsKt.toast(context, (CharSequence)"房间ID不能为空");
               }
            } else if(Intrinsics.areEqual(filter.getType(), "media")) {
               ImageAndVideoActivity.Companion companion = ImageAndVideoActivity.Companion;
               View itemView = FilterViewHolder.this.itemView;
               Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
               // Unlike the "members" branch, this branch passes roomId on even when it is null.
               companion.start(itemView.getContext(), roomId);
            } else {
               // With no listener set, clicks on other filter types do nothing.
               FilterViewHolder.FilterClickListener clickListener = FilterViewHolder.this.listener;
               if(clickListener != null) {
                  clickListener.onFilterClick(filter.getType());
               }
            }

         }
      }));
   }

   public final void setListener(@NotNull FilterViewHolder.FilterClickListener l) {
      Intrinsics.checkParameterIsNotNull(l, "l");
      this.listener = l;
   }

   public FilterViewHolder(@NotNull View itemView) {
      super(itemView);
      Intrinsics.checkParameterIsNotNull(itemView, "itemView");
      // The view is found once, so every layout used with this holder must contain tv_name.
      this.nameView = (TextView)itemView.findViewById(R.id.tv_name);
   }

   public interface FilterClickListener {
      void onFilterClick(@NotNull String filterType);
   }
}
