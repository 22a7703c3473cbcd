/*
 * Builds a ServiceApi from ApiClient's shared Retrofit instance, and throws NullPointerException
 * if create yields null.
 */
package com.syvonix.finowork.api;

import com.syvonix.finochat.api.ApiClient;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class ServiceApiFactory {
   @NotNull
   public static final ServiceApi createServiceApi() {
      Object api = ApiClient.getRetrofit().create(ServiceApi.class);
      if(api == null) {
         Intrinsics.throwNpe();
      }

      return (ServiceApi)api;
   }
}
