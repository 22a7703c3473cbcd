/*
 * Supplies a new, empty, mutable list of menu items through one shared no-argument Kotlin function
 * object. MoreMenuAdapter hands it to a lazy delegate, so the list is created only on first
 * access.
 */
package com.syvonix.lib.applet.page.view.moremenu;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class MenuListFactory
  extends Lambda<List<? extends MoreMenuItem>>
  implements Function0<List<? extends MoreMenuItem>>
{
  public static final MenuListFactory INSTANCE = new MenuListFactory();
  
  MenuListFactory()
  {
    // Arity 0 matches Function0, which takes no arguments.
    super(0);
  }
  
  @NotNull
  public final List<MoreMenuItem> createMenuList()
  {
    return (List)new ArrayList();
  }
  
  @Override
  public List<MoreMenuItem> invoke()
  {
    return createMenuList();
  }
}
