/*
 * Singleton one-argument predicate that accepts every item. The adapter uses it as the default
 * type check when a type is registered with a custom item-view function.
 */
package com.syvonix.finochat.modules.base;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AlwaysTrueCheck extends Lambda implements Function1 {
   public static final AlwaysTrueCheck INSTANCE = new AlwaysTrueCheck();

   AlwaysTrueCheck() {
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
