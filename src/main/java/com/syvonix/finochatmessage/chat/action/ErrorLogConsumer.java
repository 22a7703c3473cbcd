/*
 * Logs RxJava stream errors: accept casts its argument to Throwable and passes it to AppLogger
 * under a fixed tag and label.
 */
package com.syvonix.finochatmessage.chat.action;

import com.syvonix.finochat.util.AppLogger;

import kotlin.jvm.internal.Intrinsics;

final class ErrorLogConsumer<T> implements io.reactivex.functions.Consumer {

  public static final ErrorLogConsumer LOGGER = new ErrorLogConsumer();

  public final void logError(Throwable it) {
    Intrinsics.checkExpressionValueIsNotNull(it, "it");
    AppLogger.logErrorWithThrowable("MessageOptions", "checkEnable()", it);
  }

  @Override
  public void accept(Object o) {
    // Any argument that is not a Throwable fails this cast.
    logError((Throwable) o);
  }
}
