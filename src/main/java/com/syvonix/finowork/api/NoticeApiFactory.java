/*
 * Builds a NoticeApi from ApiClient's shared Retrofit instance, and throws NullPointerException if
 * create yields null.
 */
package com.syvonix.finowork.api;

import com.syvonix.finochat.api.ApiClient;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class NoticeApiFactory {
   @NotNull
   public static final NoticeApi createNoticeApi() {
      Object api = ApiClient.getRetrofit().create(NoticeApi.class);
      if(api == null) {
         Intrinsics.throwNpe();
      }

      return (NoticeApi)api;
   }
}
