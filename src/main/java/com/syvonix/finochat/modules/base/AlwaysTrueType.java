package com.syvonix.finochat.modules.base;

import d.g.a.b_2;
import d.g.b.m;

/**
 * Type check that accepts every item; used when no check is given.
 */
final class AlwaysTrueType extends m implements b_2 {
   public static final AlwaysTrueType INSTANCE = new AlwaysTrueType();

   AlwaysTrueType() {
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
