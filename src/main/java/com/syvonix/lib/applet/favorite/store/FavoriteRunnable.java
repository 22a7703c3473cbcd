/*
 * Completion action of deleteApplet that loads the local row of the captured app id, sets its
 * debuggable flag to true and writes it back in a transaction; an app id with no local row is left
 * alone, so no row is created.
 */
package com.syvonix.lib.applet.favorite.store;

import com.syvonix.lib.applet.db.entity.FinApplet;

import io.reactivex.functions.Action;

final class FavoriteRunnable implements Action {
   /**
    * App id given at construction, one action per request.
    */
   final String appId;

   @Override
   public final void run() {
      FinApplet loaded = (FinApplet)FavoriteAppletRepositoryImpl.daoOf(FavoriteAppletRepositoryImpl.INSTANCE).load(this.appId);
      if(loaded != null) {
         FavoriteAppletRepositoryImpl repository = FavoriteAppletRepositoryImpl.INSTANCE;
         FinApplet finAppletInDb = loaded;
         finAppletInDb.setDebuggable(true);
         FinApplet[] finApplets = new FinApplet[]{finAppletInDb};
         FavoriteAppletRepositoryImpl.daoOf(repository).insertOrReplaceInTx(finApplets);
      }

   }

   FavoriteRunnable(String appId) {
      this.appId = appId;
   }
}
