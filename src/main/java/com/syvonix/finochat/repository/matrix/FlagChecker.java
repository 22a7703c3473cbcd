/*
 * Bit-mask test that is true only when every bit of flag is set in flags. A null flags gives
 * false.
 */
package com.syvonix.finochat.repository.matrix;

import org.jetbrains.annotations.Nullable;

public final class FlagChecker {
   public static final FlagChecker INSTANCE = new FlagChecker();

   public final boolean hasFlag(@Nullable Integer flags, int flag) {
      return flags != null && (flags & flag) == flag;
   }

   private FlagChecker() {
   }
}
