package com.syvonix.lib.applet.page.view.moremenu;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.lib.applet.R;

import d.g.a.b_2;
import d.g.b.l;
import d.w;

import org.jetbrains.annotations.NotNull;

public final class MoreMenuViewHolder
  extends RecyclerView.ViewHolder
{
  private final b_2<MoreMenuItem, w> onMenuItemClicked;
  
  public MoreMenuViewHolder(@NotNull View itemView, @NotNull b_2<? super MoreMenuItem, w> onMenuItemClicked)
  {
    super(itemView);
    this.onMenuItemClicked = (b_2<MoreMenuItem, w>)onMenuItemClicked;
  }
  
  public final void bind(@NotNull final MoreMenuItem menuItem)
  {
    l.b(menuItem, "menuItem");
    View view = itemView;
    l.a(view, "itemView");
    ((ImageView)view.findViewById(R.id.ivIcon)).setBackgroundResource(menuItem.getIcon());
    view = itemView;
    l.a(view, "itemView");
    TextView titleView = (TextView)view.findViewById(R.id.tvTitle);
    l.a(titleView, "itemView.tvTitle");
    titleView.setText((CharSequence)menuItem.getTitle());
    view = itemView;
    l.a(view, "itemView");
    view = view.findViewById(R.id.divider);
    l.a(view, "itemView.divider");
    int visibility;
    // 0 and 8 are View.VISIBLE and View.GONE; GONE removes the divider's space from the layout.
    if (menuItem.isShowBottomDivider()) {
      visibility = 0;
    } else {
      visibility = 8;
    }
    view.setVisibility(visibility);
    view = itemView;
    l.a(view, "itemView");
    ((FrameLayout)view.findViewById(R.id.flRoot)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
        MoreMenuViewHolder.this.onMenuItemClicked.invoke(menuItem);
      }
    });
  }
}
