/*
 * Value object for one entry of the more menu: a numeric id, an icon resource, a title and a
 * changeable flag for the row's bottom divider. The shorter constructors delegate to the full one,
 * with the divider defaulting to true. Equality, hash code and string form all use the same four
 * fields.
 */
package com.syvonix.lib.applet.page.view.moremenu;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MoreMenuItem
{
  private final int icon;
  private final int id;
  /**
   * Not final, yet part of equals and hashCode, so changing it while the item sits in a hash-based
   * collection breaks lookups.
   */
  private boolean showBottomDivider;
  @NotNull
  private final String title;
  
  public MoreMenuItem(int id, int icon, @NotNull String title, boolean showBottomDivider)
  {
    this.id = id;
    this.icon = icon;
    this.title = title;
    this.showBottomDivider = showBottomDivider;
  }
  
  /* Default-argument constructor: bit 8 of the mask means showBottomDivider was omitted and defaults to true. */
  /* showBottomDivider left out: the item is drawn with its bottom divider. */
  public MoreMenuItem(int id, int icon, @NotNull String title)
  {
    this(id, icon, title, true);
  }

  /**
   * Example: a mask of 8 with false still builds an item that has a divider, while a mask of 0
   * keeps false. Other bits leave the flag as passed.
   */
  public MoreMenuItem(int id, int icon, String title, boolean showBottomDivider, int defaultMask, DefaultConstructorMarker marker)
  {
    this(id, icon, title, (defaultMask & 8) != 0 ? true : showBottomDivider);
  }
  
  public final int getIcon()
  {
    return icon;
  }
  
  public final int getId()
  {
    return id;
  }
  
  @NotNull
  public final String getTitle()
  {
    return title;
  }
  
  public final boolean isShowBottomDivider()
  {
    return showBottomDivider;
  }
  
  public final void setShowBottomDivider(boolean showBottomDivider)
  {
    this.showBottomDivider = showBottomDivider;
  }
  
  @Override
  public boolean equals(@Nullable Object other)
  {
    // The same reference returns true at once. Otherwise only another MoreMenuItem with equal id,
    // icon, title and divider flag matches.
    if (this != other) {
      if (other instanceof MoreMenuItem) {
        MoreMenuItem item = (MoreMenuItem)other;
        if (id == item.id && icon == item.icon && Intrinsics.areEqual(title, item.title)
            && showBottomDivider == item.showBottomDivider) {
          return true;
        }
      }
      return false;
    }
    return true;
  }
  
  @Override
  public int hashCode()
  {
    // Example: id 1, icon 2, a title hash of 0 and a divider gives ((1*31+2)*31+0)*31+1 = 31714.
    int result = (id * 31 + icon) * 31;
    String title = this.title;
    result = (result + (title != null ? title.hashCode() : 0)) * 31;
    int divider = showBottomDivider ? 1 : 0;
    // The divider adds 1 when shown and 0 when hidden.
    return result + (divider != 0 ? 1 : divider);
  }
  
  @Override
  @NotNull
  public String toString()
  {
    return "MoreMenuItem(id=" + id + ", icon=" + icon + ", title=" + title + ", showBottomDivider=" + showBottomDivider + ")";
  }
}
