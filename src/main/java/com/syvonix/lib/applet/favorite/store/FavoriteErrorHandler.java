/*
 * Error consumer that updateApplet attaches with doOnError; whatever the throwable, it calls the
 * repository's fetchFavoritesOrEmpty and returns nothing.
 */
package com.syvonix.lib.applet.favorite.store;

import io.reactivex.functions.Consumer;

final class FavoriteErrorHandler<T> implements Consumer {
   public static final FavoriteErrorHandler INSTANCE = new FavoriteErrorHandler();

   public final void handleError(Throwable it) {
      FavoriteAppletRepositoryImpl.INSTANCE.fetchFavoritesOrEmpty();
   }

   @Override
   public void accept(Object o) {
      handleError((Throwable)o);
   }
}
