package com.syvonix.lib.applet.page.view.moremenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.lib.applet.R;

import d.e_2;
import d.f_2;
import d.g.a.a_2;
import d.g.a.b_2;
import d.g.b.l;
import d.g.b.w;
import d.g.b.y;
import d.j.i;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Backs a RecyclerView with a list of menu items held in a lazily created delegate; clicks are
 * forwarded to the callback given at construction.
 */
public final class MoreMenuAdapter
  extends RecyclerView.Adapter<MoreMenuViewHolder>
{
  static final i[] menuProperties = { (i)y.a(new w(y.a(MoreMenuAdapter.class), "menus", "getMenus()Ljava/util/List;")) };
  private final Context context;
  private final e_2 menus$delegate = f_2.a((a_2)MenuListFactory.INSTANCE);
  private final b_2<MoreMenuItem, d.w> onMenuItemClicked;
  
  public MoreMenuAdapter(@NotNull Context context, @NotNull b_2<? super MoreMenuItem, d.w> onMenuItemClicked)
  {
    this.context = context;
    this.onMenuItemClicked = (b_2<MoreMenuItem, d.w>)onMenuItemClicked;
  }
  
  private final List<MoreMenuItem> getMenus()
  {
    e_2 delegate = menus$delegate;
    i property = menuProperties[0];
    return (List)delegate.a();
  }
  
  @Override
  public int getItemCount()
  {
    return getMenus().size();
  }
  
  @Override
  @NotNull
  public MoreMenuViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType)
  {
    // Inflated with a null parent, so layout params from the parent are not applied to the row
    // root.
    View view = LayoutInflater.from(context).inflate(R.layout.fin_applet_item_more_menu, null);
    l.a(view, "LayoutInflater.from(cont\u2026let_item_more_menu, null)");
    return new MoreMenuViewHolder(view, onMenuItemClicked);
  }
  
  @Override
  public void onBindViewHolder(@NotNull MoreMenuViewHolder holder, int position)
  {
    l.b(holder, "holder");
    holder.bind((MoreMenuItem)getMenus().get(position));
  }
  
  /**
   * Replaces the contents of the same list in place rather than swapping the reference, then
   * redraws every row; passing the adapter's own list would clear it before copying.
   */
  public final void setMenus(@NotNull List<MoreMenuItem> menus)
  {
    l.b(menus, "menus");
    List<MoreMenuItem> list = getMenus();
    list.clear();
    list.addAll((Collection)menus);
    notifyDataSetChanged();
  }
}
