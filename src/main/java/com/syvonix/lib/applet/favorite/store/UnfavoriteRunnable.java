/*
 * Completion action of updateApplet that loads the local row of the captured app id, clears its
 * debuggable flag and writes it back with insertOrReplaceInTx; when no row exists, nothing is
 * written.
 */
package com.syvonix.lib.applet.favorite.store;

import com.syvonix.lib.applet.db.entity.FinApplet;

import io.reactivex.functions.Action;

final class UnfavoriteRunnable implements Action {
   /**
    * Holds the app id passed to the constructor.
    */
   final String instance;

   @Override
   public final void run() {
      FinApplet loaded = (FinApplet)FavoriteAppletRepositoryImpl.daoOf(FavoriteAppletRepositoryImpl.INSTANCE).load(this.instance);
      if(loaded != null) {
         FavoriteAppletRepositoryImpl repository = FavoriteAppletRepositoryImpl.INSTANCE;
         FinApplet finAppletInDb = loaded;
         finAppletInDb.setDebuggable(false);
         FinApplet[] finApplets = new FinApplet[]{finAppletInDb};
         FavoriteAppletRepositoryImpl.daoOf(repository).insertOrReplaceInTx(finApplets);
      }

   }

   UnfavoriteRunnable(String finAppId) {
      this.instance = finAppId;
   }
}
