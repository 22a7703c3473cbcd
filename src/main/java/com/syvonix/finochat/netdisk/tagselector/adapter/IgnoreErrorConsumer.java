/*
 * Consumes errors from the friend-loading stream in ContactsAdapter and does nothing with them;
 * one shared instance is enough because it holds no state.
 */
package com.syvonix.finochat.netdisk.tagselector.adapter;

import io.reactivex.functions.Consumer;

final class IgnoreErrorConsumer implements Consumer {
   public static final IgnoreErrorConsumer INSTANCE = new IgnoreErrorConsumer();

   public final void ignoreError(Throwable it) {
   }

   @Override
   public void accept(Object value) {
      this.ignoreError((Throwable)value);
   }
}
