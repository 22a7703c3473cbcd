/*
 * Singleton one-argument predicate that accepts every item. The adapter uses it as the default
 * type check when a type is registered with only a layout resource.
 */
package com.syvonix.finochat.modules.base;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AlwaysTrueType extends Lambda implements Function1 {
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
