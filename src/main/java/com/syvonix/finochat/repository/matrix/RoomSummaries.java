/*
 * Holds three optional room-summary lists (invites, favourites and common rooms) with value
 * equality, hashing and a readable toString. The combined views build a new list on each call in a
 * fixed order: invites, then favourites, then commons, skipping any null list. getVisibleSummaries
 * also drops archived rooms by looking each one up in the current session's store through
 * ServiceLocator, so that call needs a logged-in session. Companion.empty() builds an instance
 * whose three lists are all null.
 */
package com.syvonix.finochat.repository.matrix;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;

public final class RoomSummaries {
   /**
    * Each list may be null, meaning absent. The plain getters return that null as is rather than
    * an empty list.
    */
   @Nullable
   private final List<RoomSummary> invites;
   @Nullable
   private final List<RoomSummary> favourites;
   @Nullable
   private final List<RoomSummary> commons;
   public static final RoomSummaries.Companion Companion = new RoomSummaries.Companion((DefaultConstructorMarker)null);

   /**
    * Concatenates into a fresh list. For example, 1 invite, 2 favourites and null commons give 3
    * entries, and all three null give an empty list, not null.
    */
   @NotNull
   public final List<RoomSummary> getAllSummaries() {
      ArrayList<RoomSummary> summaries = new ArrayList<>();
      List<RoomSummary> part = this.invites;
      if (part != null) {
         summaries.addAll((Collection)part);
      }

      part = this.favourites;
      if (part != null) {
         summaries.addAll((Collection)part);
      }

      part = this.commons;
      if (part != null) {
         summaries.addAll((Collection)part);
      }

      return (List)summaries;
   }

   /**
    * Like getAllSummaries but without invites; an entry present in both lists appears twice.
    */
   @NotNull
   public final List<RoomSummary> getNonInviteSummaries() {
      ArrayList<RoomSummary> summaries = new ArrayList<>();
      List<RoomSummary> part = this.favourites;
      if (part != null) {
         summaries.addAll((Collection)part);
      }

      part = this.commons;
      if (part != null) {
         summaries.addAll((Collection)part);
      }

      return (List)summaries;
   }

   /**
    * Favourites then commons, each filtered down to rooms that are not archived; invites are left
    * out.
    */
   @NotNull
   public final List<RoomSummary> getVisibleSummaries() {
      ServiceLocator serviceLocator = ServiceLocator.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceFactory.getInstance()");
      ISessionManager sessionManager = serviceLocator.getSessionManager();
      Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
      MXSession session = sessionManager.getCurrentSession();
      // With no current session this throws a NullPointerException, so callers need a logged-in
      // session.
      if (session == null) {
         Intrinsics.throwNpe();
      }

      MXDataHandler dataHandler = session.getDataHandler();
      // A null data handler gives a null store, which both filters treat as "keep every summary".
      IMXStore store = dataHandler != null ? dataHandler.getStore() : null;
      ArrayList<RoomSummary> summaries = new ArrayList<>();
      List<RoomSummary> part = this.favourites;
      if (part != null) {
         Sequence favouriteSequence = CollectionsKt.asSequence((Iterable)part);
         if (favouriteSequence != null) {
            Sequence visible = SequencesKt.filter(favouriteSequence, (Function1)(new FavouriteFilter(store)));
            if (visible != null) {
               // Appends into the shared result list, so favourites always come before commons.
               SequencesKt.toCollection(visible, (Collection)summaries);
            }
         }
      }

      part = this.commons;
      if (part != null) {
         Sequence commonSequence = CollectionsKt.asSequence((Iterable)part);
         if (commonSequence != null) {
            Sequence visible = SequencesKt.filter(commonSequence, (Function1)(new CommonFilter(store)));
            if (visible != null) {
               SequencesKt.toCollection(visible, (Collection)summaries);
            }
         }
      }

      return (List)summaries;
   }

   @Nullable
   public final List<RoomSummary> getInviteSummaries() {
      // Returns the reference held since construction, not a copy.
      return this.invites;
   }

   @Nullable
   public final List<RoomSummary> getFavouriteSummaries() {
      return this.favourites;
   }

   @Nullable
   public final List<RoomSummary> getCommonSummaries() {
      return this.commons;
   }

   /**
    * The cast does not copy, so later changes to a caller's list show through this instance.
    */
   public RoomSummaries(@Nullable List<? extends RoomSummary> inviteSummaries, @Nullable List<? extends RoomSummary> favouriteSummaries, @Nullable List<? extends RoomSummary> commonSummaries) {
      this.invites = (List<RoomSummary>)inviteSummaries;
      this.favourites = (List<RoomSummary>)favouriteSummaries;
      this.commons = (List<RoomSummary>)commonSummaries;
   }

   // Replaces the arguments flagged in mask with their null defaults.
   public RoomSummaries(List inviteSummaries, List favouriteSummaries, List commonSummaries, int mask, DefaultConstructorMarker marker) {
      // For example, the no-argument constructor passes 7 (1 | 2 | 4), which makes all three lists
      // null.
      this((mask & 1) != 0 ? (List)null : inviteSummaries, (mask & 2) != 0 ? (List)null : favouriteSummaries, (mask & 4) != 0 ? (List)null : commonSummaries);
   }

   public RoomSummaries() {
      this((List)null, (List)null, (List)null, 7, (DefaultConstructorMarker)null);
   }

   @NotNull
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("RoomSummaries(inviteSummaries=").append(this.invites).append(", ");
      builder.append("favouriteSummaries=").append(this.favourites).append(", ");
      builder.append("commonSummaries=").append(this.commons).append(")");
      return builder.toString();
   }

   /**
    * Null lists hash as 0 and the parts combine as (h1 * 31 + h2) * 31 + h3. An instance with all
    * lists null hashes to 0, consistent with equals comparing the lists.
    */
   public int hashCode() {
      int partHash = this.invites != null ? ((Object)this.invites).hashCode() : 0;
      int result = partHash * 31;
      partHash = this.favourites != null ? ((Object)this.favourites).hashCode() : 0;
      result = (result + partHash) * 31;
      partHash = this.commons != null ? ((Object)this.commons).hashCode() : 0;
      return result + partHash;
   }

   public boolean equals(@Nullable Object other) {
      if (this != other) {
         if (other instanceof RoomSummaries) {
            RoomSummaries that = (RoomSummaries)other;
            // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals. So two
            // instances with null invites and equal favourites and commons are equal.
            if (Intrinsics.areEqual(this.invites, that.invites) && Intrinsics.areEqual(this.favourites, that.favourites) && Intrinsics.areEqual(this.commons, that.commons)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   /**
    * Provides empty(), which returns a new instance on each call, equal to any other empty one.
    */
   public static final class Companion {
      @NotNull
      public final RoomSummaries empty() {
         return new RoomSummaries((List)null, (List)null, (List)null, 7, (DefaultConstructorMarker)null);
      }

      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
