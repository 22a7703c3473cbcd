/*
 * Supplies a new, default-configured Gson as a no-argument function for ForwardService's lazy
 * mGson property; invoke just calls create.
 */
package com.syvonix.finochat.netdisk.forward;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GsonFactory extends Lambda implements Function0 {
   public static final GsonFactory INSTANCE = new GsonFactory();

   GsonFactory() {
      super(0);
   }

   public final Gson create() {
      return (new GsonBuilder()).create();
   }

   @Override
   public Object invoke() {
      return create();
   }
}
