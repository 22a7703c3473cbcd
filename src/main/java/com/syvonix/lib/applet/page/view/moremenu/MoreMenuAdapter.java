/*
 * Feeds a RecyclerView from one mutable list of MoreMenuItem that is created lazily on first use
 * and refilled in place by setMenus. getItemCount and onBindViewHolder read that same list, so the
 * row count and bound rows follow its current contents. Each holder created here gets the click
 * callback passed to the constructor and forwards the tapped item to it.
 */
package com.syvonix.lib.applet.page.view.moremenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvonix.lib.applet.R;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty1;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class MoreMenuAdapter
  extends RecyclerView.Adapter<MoreMenuViewHolder>
{
  /**
   * Property metadata paired with the lazy delegate; getMenus reads it but returns only the
   * delegate's value.
   */
  static final KProperty1[] menuProperties = { (KProperty1)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MoreMenuAdapter.class), "menus", "getMenus()Ljava/util/List;")) };
  private final Context context;
  /**
   * The same list instance lives as long as the adapter, because setMenus mutates it and never
   * reassigns the delegate.
   */
  private final Lazy menus$delegate = LazyKt.lazy(MenuListFactory.INSTANCE);
  private final Function1<MoreMenuItem, Unit> onMenuItemClicked;
  
  public MoreMenuAdapter(@NotNull Context context, @NotNull Function1<? super MoreMenuItem, Unit> onMenuItemClicked)
  {
    this.context = context;
    this.onMenuItemClicked = (Function1<MoreMenuItem, Unit>)onMenuItemClicked;
  }
  
  private final List<MoreMenuItem> getMenus()
  {
    Lazy delegate = menus$delegate;
    KProperty1 property = menuProperties[0];
    return (List)delegate.getValue();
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
    // With a null parent, the row root's layout_ attributes are not resolved against the
    // RecyclerView.
    View view = LayoutInflater.from(context).inflate(R.layout.fin_applet_item_more_menu, null);
    Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(cont\u2026let_item_more_menu, null)");
    return new MoreMenuViewHolder(view, onMenuItemClicked);
  }
  
  @Override
  public void onBindViewHolder(@NotNull MoreMenuViewHolder holder, int position)
  {
    Intrinsics.checkParameterIsNotNull(holder, "holder");
    holder.bind((MoreMenuItem)getMenus().get(position));
  }
  
  public final void setMenus(@NotNull List<MoreMenuItem> menus)
  {
    Intrinsics.checkParameterIsNotNull(menus, "menus");
    // Clearing and refilling keeps the instance held by the lazy delegate. notifyDataSetChanged
    // then rebinds every visible row, for example after going from 3 items to 5.
    List<MoreMenuItem> list = getMenus();
    list.clear();
    list.addAll((Collection)menus);
    notifyDataSetChanged();
  }
}
