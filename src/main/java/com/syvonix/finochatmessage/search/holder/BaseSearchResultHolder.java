/*
 * Serves as the base for search result row holders. Subclasses implement bind, which receives an
 * event together with the header string that the factory reads from that event. NameResolver,
 * shared as the static companion instance, turns a user id into the text shown for that user, and
 * it reads the current session from ServiceLocator on every call.
 */
package com.syvonix.finochatmessage.search.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.Event;

public abstract class BaseSearchResultHolder extends RecyclerView.ViewHolder {
   /**
    * This single shared instance is how holders reach resolveDisplayName.
    */
   public static final NameResolver companion = new NameResolver((DefaultConstructorMarker)null);

   /**
    * header is the event's header field as the adapter left it, so it is non-null only where a
    * date group begins.
    */
   public abstract void bind(@NotNull Event event, @Nullable String header);

   public BaseSearchResultHolder(@NotNull View itemView) {
      super(itemView);
      Intrinsics.checkParameterIsNotNull(itemView, "itemView");
   }

   public static final class NameResolver {
      // Returns "我" for the current user, otherwise the user's display name or "".
      @NotNull
      public final String resolveDisplayName(@NotNull String userId) {
         Intrinsics.checkParameterIsNotNull(userId, "userId");
         ServiceLocator serviceFactory = ServiceLocator.getInstance();
         Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
         ISessionManager sessionManager = serviceFactory.getSessionManager();
         Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
         MXSession session = sessionManager.getCurrentSession();
         // With no current session, every lookup fails with a NullPointerException.
         if(session == null) {
            Intrinsics.throwNpe();
         }

         String displayName;
         // The user id is compared with the session's own user id by equality, not by reference.
         if(Intrinsics.areEqual(session.getMyUserId(), userId)) {
            displayName = "我";
         } else {
            // This branch fetches the current session again through the same ServiceLocator chain
            // before looking up the user.
            ServiceLocator otherServiceFactory = ServiceLocator.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(otherServiceFactory, "ServiceLocator.getInstance()");
            ISessionManager otherSessionManager = otherServiceFactory.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(otherSessionManager, "ServiceLocator.getInstance().sessionManager");
            MXSession otherSession = otherSessionManager.getCurrentSession();
            if(otherSession == null) {
               Intrinsics.throwNpe();
            }

            // getUser returns null for a user unknown to the data handler, which falls back
            // to "".
            displayName = otherSession.getDataHandler().getUser(userId) == null ? null : otherSession.getDataHandler().getUser(userId).displayname;
            if(displayName == null) {
               displayName = "";
            }
         }

         return displayName;
      }

      private NameResolver() {
      }

      public NameResolver(DefaultConstructorMarker marker) {
         this();
      }
   }
}
