/*
 * Supplies the current session's user id as a no-argument function. ForwardService wraps INSTANCE
 * in a lazy delegate, so the id is read once per service, on first use, and reused for every Event
 * built after that.
 */
package com.syvonix.finochat.netdisk.forward;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.gallarel.androidsdk.MXSession;

final class UserIdFactory extends Lambda implements Function0 {
   public static final UserIdFactory INSTANCE = new UserIdFactory();

   UserIdFactory() {
      super(0);
   }

   public final String getMyUserId() {
      ServiceLocator serviceFactory = ServiceLocator.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
      ISessionManager sessionManager = serviceFactory.getSessionManager();
      Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
      MXSession session = sessionManager.getCurrentSession();
      // With no current session, this throws NullPointerException instead of returning null, so a
      // missing session never becomes a cached null id.
      if (session == null) {
         Intrinsics.throwNpe();
      }

      return session.getMyUserId();
   }

   @Override
   public Object invoke() {
      return getMyUserId();
   }
}
