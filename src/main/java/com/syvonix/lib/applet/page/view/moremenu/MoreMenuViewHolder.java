/*
 * Fills one inflated row from a MoreMenuItem: its icon as the image view's background, the title
 * text, the divider's visibility, and a click listener on the root frame. That listener passes the
 * bound item to the callback given at construction. bind has to run again every time the holder is
 * reused, because the listener captures the exact item.
 */
package com.syvonix.lib.applet.page.view.moremenu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.lib.applet.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public final class MoreMenuViewHolder
  extends RecyclerView.ViewHolder
{
  private final Function1<MoreMenuItem, Unit> onMenuItemClicked;
  
  public MoreMenuViewHolder(@NotNull View itemView, @NotNull Function1<? super MoreMenuItem, Unit> onMenuItemClicked)
  {
    super(itemView);
    this.onMenuItemClicked = (Function1<MoreMenuItem, Unit>)onMenuItemClicked;
  }
  
  public final void bind(@NotNull final MoreMenuItem menuItem)
  {
    Intrinsics.checkParameterIsNotNull(menuItem, "menuItem");
    View view = itemView;
    Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
    ((ImageView)view.findViewById(R.id.ivIcon)).setBackgroundResource(menuItem.getIcon());
    view = itemView;
    Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
    TextView titleView = (TextView)view.findViewById(R.id.tvTitle);
    Intrinsics.checkExpressionValueIsNotNull(titleView, "itemView.tvTitle");
    titleView.setText(menuItem.getTitle());
    view = itemView;
    Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
    view = view.findViewById(R.id.divider);
    Intrinsics.checkExpressionValueIsNotNull(view, "itemView.divider");
    int visibility;
    // GONE removes the divider's space from the layout.
    if (menuItem.isShowBottomDivider()) {
      visibility = View.VISIBLE;
    } else {
      visibility = View.GONE;
    }
    view.setVisibility(visibility);
    view = itemView;
    Intrinsics.checkExpressionValueIsNotNull(view, "itemView");
    ((FrameLayout)view.findViewById(R.id.flRoot)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
        // Uses the captured menuItem rather than an adapter position, so the click reports the
        // item this row was last bound to.
        MoreMenuViewHolder.this.onMenuItemClicked.invoke(menuItem);
      }
    });
  }
}
