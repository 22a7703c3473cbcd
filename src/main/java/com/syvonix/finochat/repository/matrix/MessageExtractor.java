/*
 * Maps an upload triple to its MediaMessage. uploadMediaMessage applies it only after
 * MessagePresentFilter has kept triples whose third element is set.
 */
package com.syvonix.finochat.repository.matrix;

import com.syvonix.finochat.model.space.UploadFile;

import io.reactivex.functions.Function;

import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;

final class MessageExtractor implements Function {
   public static final MessageExtractor INSTANCE = new MessageExtractor();

   @NotNull
   public final MediaMessage extractMessage(@NotNull Triple<UploadFile, Integer, ? extends MediaMessage> it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      Object message = it.getThird();
      // A triple without a message throws a NullPointerException rather than passing null on, so
      // this mapper must stay behind the filter.
      if (message == null) {
         Intrinsics.throwNpe();
      }

      return (MediaMessage)message;
   }

   @Override
   public Object apply(Object o) {
      return extractMessage((Triple)o);
   }
}
