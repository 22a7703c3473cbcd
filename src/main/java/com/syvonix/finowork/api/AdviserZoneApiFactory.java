/*
 * Builds an AdviserZoneApi from the shared Retrofit instance held by ApiClient, and throws
 * NullPointerException if create yields null.
 */
package com.syvonix.finowork.api;

import com.syvonix.finochat.api.ApiClient;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class AdviserZoneApiFactory {
   @NotNull
   public static final AdviserZoneApi createAdviserZoneApi() {
      Object api = ApiClient.getRetrofit().create(AdviserZoneApi.class);
      if(api == null) {
         Intrinsics.throwNpe();
      }

      return (AdviserZoneApi)api;
   }
}
