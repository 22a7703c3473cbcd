package com.syvonix.finochat.modules.base;

import d.g.a.b_2;
import d.g.b.m;

/**
 * Type check that accepts every item; default for the layout-resource overload.
 */
final class AlwaysTrueData extends m implements b_2 {
   public static final AlwaysTrueData INSTANCE = new AlwaysTrueData();

   AlwaysTrueData() {
      super(1);
   }

   public final boolean accept(Object item) {
      return true;
   }

   @Override
   public Object invoke(Object item) {
      return accept(item);
   }
}
