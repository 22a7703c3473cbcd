package com.syvonix.finochat.share;

import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Consumer;

/**
 * Shared error consumer for URL lookups in the share flow. It casts each received object to
 * Throwable and logs the localized message at verbose level under the ShareActivity tag.
 */
final class FindUrlErrorLogger<T> implements Consumer {
   public static final FindUrlErrorLogger instance = new FindUrlErrorLogger();

   public final void logError(Throwable it) {
      AppLogger.LogDelegate logDelegate = AppLogger.logger;
      logDelegate.logVerbose("ShareActivity", "findUrl : " + it.getLocalizedMessage());
   }

   @Override
   public void accept(Object o) {
      logError((Throwable)o);
   }
}
