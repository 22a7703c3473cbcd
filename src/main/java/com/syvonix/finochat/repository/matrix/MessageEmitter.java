/*
 * Upload callback that turns the finished MediaMessage into a (null, 100, message) triple and then
 * completes the stream. The triple carries the message, which is what MessagePresentFilter keeps.
 */
package com.syvonix.finochat.repository.matrix;

import io.reactivex.ObservableEmitter;

import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;

final class MessageEmitter extends Lambda implements Function1 {
   final ObservableEmitter emitter;

   public final void emitMessage(@NotNull MediaMessage msg) {
      Intrinsics.checkParameterIsNotNull(msg, "msg");
      // Completing right after the message ends the upload stream; the emitter ignores any onNext
      // delivered after that.
      this.emitter.onNext(new Triple((Object)null, 100, msg));
      this.emitter.onComplete();
   }

   @Override
   public Object invoke(Object o) {
      emitMessage((MediaMessage)o);
      // Returns Unit because the uploader takes this callback as a Kotlin function.
      return Unit.INSTANCE;
   }

   MessageEmitter(ObservableEmitter emitter) {
      super(1);
      this.emitter = emitter;
   }
}
