package com.syvonix.finochat.repository.matrix;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.message.Message;

public final class MessageFlagsKt {
   /**
    * Requires all bits of flag. With message flag 5, flag 4 is true and flag 6 is false. A null
    * flag gives false.
    */
   public static final boolean hasFlag(@NotNull Message $this$hasFlag, int flag) {
      Intrinsics.checkParameterIsNotNull($this$hasFlag, "$this$hasFlag");
      boolean result;
      if ($this$hasFlag.flag != null && ($this$hasFlag.flag & flag) == flag) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static final void addFlag(@NotNull Message $this$addFlag, int flag) {
      Intrinsics.checkParameterIsNotNull($this$addFlag, "$this$addFlag");
      // A null flag starts at 0, so adding 4 gives 4, and then adding 1 gives 5.
      if ($this$addFlag.flag == null) {
         $this$addFlag.flag = 0;
      }

      $this$addFlag.flag |= flag;
   }
}
