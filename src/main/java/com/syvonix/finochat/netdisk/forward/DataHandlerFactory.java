/*
 * Supplies the current session's MXDataHandler as a no-argument function. ForwardService passes
 * INSTANCE to a lazy delegate, so the lookup runs once per service, on first use, and invoke just
 * calls create.
 */
package com.syvonix.finochat.netdisk.forward;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;

final class DataHandlerFactory extends Lambda implements Function0 {
   public static final DataHandlerFactory INSTANCE = new DataHandlerFactory();

   DataHandlerFactory() {
      super(0);
   }

   public final MXDataHandler create() {
      ServiceLocator serviceFactory = ServiceLocator.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
      ISessionManager sessionManager = serviceFactory.getSessionManager();
      Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
      MXSession session = sessionManager.getCurrentSession();
      // With no current session, throwNpe raises NullPointerException. A Kotlin lazy then stays
      // uninitialised and tries again on its next read.
      if (session == null) {
         Intrinsics.throwNpe();
      }

      return session.getDataHandler();
   }

   @Override
   public Object invoke() {
      return create();
   }
}
