/*
 * Bit-flag helpers for a Message's nullable flag field: hasFlag tests that all bits of flag are
 * set, and addFlag ORs them in.
 */
package com.syvonix.finochat.repository.matrix;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.message.Message;

public final class MessageFlagsKt {
   public static final boolean hasFlag(@NotNull Message message, int flag) {
      Intrinsics.checkParameterIsNotNull(message, "$this$hasFlag");
      boolean result;
      if (message.flag != null && (message.flag & flag) == flag) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final void addFlag(@NotNull Message message, int flag) {
      Intrinsics.checkParameterIsNotNull(message, "$this$addFlag");
      // A null flag becomes 0 first. Adding 2 to a message with no flags gives 2, and adding 2 to
      // 5 gives 7.
      if (message.flag == null) {
         message.flag = 0;
      }

      message.flag |= flag;
   }
}
