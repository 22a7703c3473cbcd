/*
 * Registers the version service at its route path and answers with a fixed version string; its
 * init hook does nothing.
 */
package com.syvonix.finochat.services.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.services.ISdkVersion;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Route(path = "/finchat/sdkVersion")
public final class SdkVersionImpl implements ISdkVersion {
   @Override
   @NotNull
   public String getSdkVersion() {
      return "3.4.29-client-1114";
   }

   @Override
   public void init(@Nullable Context ctx) {
   }
}
