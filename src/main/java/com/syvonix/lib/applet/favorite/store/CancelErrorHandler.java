/*
 * RxJava error consumer, shared as a single instance, that ignores the throwable and calls the
 * repository's fetchFavoritesOrEmpty; deleteApplet attaches it with doOnError.
 */
package com.syvonix.lib.applet.favorite.store;

import io.reactivex.functions.Consumer;

final class CancelErrorHandler<T> implements Consumer {
   public static final CancelErrorHandler INSTANCE = new CancelErrorHandler();

   public final void handleError(Throwable it) {
      FavoriteAppletRepositoryImpl.INSTANCE.fetchFavoritesOrEmpty();
   }

   @Override
   public void accept(Object o) {
      handleError((Throwable)o);
   }
}
