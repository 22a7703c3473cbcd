/*
 * Keeps only upload triples that carry a MediaMessage in uploadMediaMessage. Progress and status
 * triples have a null third element and are dropped, so MessageExtractor never meets a missing
 * message.
 */
package com.syvonix.finochat.repository.matrix;

import com.syvonix.finochat.model.space.UploadFile;

import io.reactivex.functions.Predicate;

import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;

final class MessagePresentFilter implements Predicate {
   public static final MessagePresentFilter INSTANCE = new MessagePresentFilter();

   public final boolean hasMessage(@NotNull Triple<UploadFile, Integer, ? extends MediaMessage> it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      return it.getThird() != null;
   }

   @Override
   public boolean test(Object o) {
      return hasMessage((Triple)o);
   }
}
