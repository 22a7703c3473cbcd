/*
 * Actions a user can take on a space file, each carrying a display text and a '#RRGGBB' colour
 * string.
 */
package com.syvonix.finochat.model.space;

import org.jetbrains.annotations.NotNull;

public enum Operation {
   FORWARD("转发了", "#F26130"),
   VIEW("浏览了", "#798497"),
   VIEWDONE("结束浏览", "#798497"),
   FAVORITE("收藏了", "#ffbf04"),
   DOWNLOAD("下载了", "#884fdd"),
   SCREENSHOT("截屏了", "#4285f4");

   @NotNull
   private final String color;
   @NotNull
   private final String desc;

   /**
    * Arguments come in (desc, color) order, the reverse of the field declarations.
    */
   private Operation(String desc, String color) {
      this.desc = desc;
      this.color = color;
   }

   @NotNull
   public final String getColor() {
      return this.color;
   }

   @NotNull
   public final String getDesc() {
      return this.desc;
   }
}
