/*
 * Builds the lists of channel rooms for conversations from two sources: the current session's
 * local store and the server's public room directory. getLocalChannels and getRemoteChannels each
 * yield a RoomSummaries bundle as an Observable, and getAllChannels chains them so local results
 * come before remote ones. toSummaryModels flattens a bundle into display models. It orders
 * invites, favourites and common rooms and drops archived rooms. Every path reads the current
 * session through ServiceLocator, and several of them throw NullPointerException when no session
 * is current.
 */
package com.syvonix.finochat.conversation.rooms;

import com.syvonix.finochat.api.ApiClient;
import com.syvonix.finochat.conversation.model.SummaryModel;
import com.syvonix.finochat.conversation.network.ConversationApi;
import com.syvonix.finochat.repository.matrix.CustRoomProperty;
import com.syvonix.finochat.repository.matrix.RoomSummaries;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.repository.matrix.RoomTopic;
import com.syvonix.finochat.repository.matrix.RoomTopicPropertyKt;
import com.syvonix.finochat.repository.matrix.RoomUtilsKt;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoom;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoomsParams;
import org.gallarel.androidsdk.rest.model.publicroom.PublicRoomsResponse;

public final class ConversationRooms {
   /**
    * Loads the current session's room summaries. Intrinsics.throwNpe throws NullPointerException
    * when no session is current, so this is only usable after sign-in.
    */
   @NotNull
   public static final RoomSummaries loadRoomSummaries() {
      ServiceLocator factory = ServiceLocator.getInstance();
      ISessionManager sessionManager = factory.getSessionManager();
      MXSession currentSession = sessionManager.getCurrentSession();
      if (currentSession == null) {
         Intrinsics.throwNpe();
      }

      RoomSummaries summaries = RoomSummaryUtils.loadRoomSummaries(currentSession);
      return summaries;
   }

   /**
    * Nothing runs until subscription. Then the callable calls loadRoomSummaries, keeps only
    * channel rooms in each of the three lists and emits exactly one RoomSummaries. A null source
    * list becomes an empty list rather than null.
    */
   @NotNull
   public static final Observable<RoomSummaries> getLocalChannels(@Nullable final Boolean includeInvites) {
      Observable<RoomSummaries> observable = Observable.fromCallable(new Callable<RoomSummaries>() {
         @NotNull
         public final RoomSummaries buildSummaries() {
            List<RoomSummary> invitedSummaries = new ArrayList<>();
            List<RoomSummary> favouriteSummaries = new ArrayList<>();
            List<RoomSummary> commonSummaries = new ArrayList<>();
            Function1 channelFilter = ChannelRoomFilter.instance;
            RoomSummaries summaries = ConversationRooms.loadRoomSummaries();
            List<RoomSummary> inviteSource = summaries.getInviteSummaries();
            if (inviteSource != null) {
               for (RoomSummary summary : inviteSource) {
                  if ((Boolean) channelFilter.invoke(summary)) {
                     invitedSummaries.add(summary);
                  }
               }
            }

            List<RoomSummary> favouriteSource = summaries.getFavouriteSummaries();
            if (favouriteSource != null) {
               for (RoomSummary summary : favouriteSource) {
                  if ((Boolean) channelFilter.invoke(summary)) {
                     favouriteSummaries.add(summary);
                  }
               }
            }

            List<RoomSummary> commonSource = summaries.getCommonSummaries();
            if (commonSource != null) {
               for (RoomSummary summary : commonSource) {
                  if ((Boolean) channelFilter.invoke(summary)) {
                     commonSummaries.add(summary);
                  }
               }
            }

            // Invites are kept only when includeInvites is exactly Boolean.TRUE. For example, null
            // or false gives RoomSummaries(null, favourites, common), so consumers must allow a
            // null invite list, while the other two lists are never null here.
            return new RoomSummaries(Intrinsics.areEqual(includeInvites, Boolean.TRUE) ? invitedSummaries : null, favouriteSummaries, commonSummaries);
         }

         @Override
         public RoomSummaries call() {
            return this.buildSummaries();
         }
      });
      return observable;
   }

   /**
    * Flattens a bundle into one list: first invites, then favourites, then common rooms sorted by
    * open dispatch order, and finally archived rooms are removed. Favourites pass true as the
    * second SummaryModel argument, while invites and common rooms pass false. Each model takes its
    * name from RoomUtilsKt.getRoomDisplayName.
    */
   @NotNull
   public static final List<SummaryModel> toSummaryModels(@NotNull RoomSummaries $this$mapToSummaryModels) {
      List<SummaryModel> models = new ArrayList<>();
      ServiceLocator factory = ServiceLocator.getInstance();
      FinoChatOption options = factory.getOptions();
      // Invites are listed only when the contact option does not show invitations and the
      // conversation option does not hide invited info. Either flag alone drops them.
      if (!options.contact.showInvitationInContact) {
         factory = ServiceLocator.getInstance();
         options = factory.getOptions();
         if (!options.conversation.isHideInvitedInfo) {
            List<RoomSummary> inviteSummaries = $this$mapToSummaryModels.getInviteSummaries();
            List<SummaryModel> inviteModels;
            if (inviteSummaries != null) {
               inviteModels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(inviteSummaries, 10));
               for (RoomSummary summary : inviteSummaries) {
                  inviteModels.add(new SummaryModel(summary, false, RoomUtilsKt.getRoomDisplayName(summary)));
               }
            } else {
               inviteModels = CollectionsKt.emptyList();
            }

            models.addAll(inviteModels);
         }
      }

      List<RoomSummary> favouriteSummaries = $this$mapToSummaryModels.getFavouriteSummaries();
      List<SummaryModel> favouriteModels;
      if (favouriteSummaries != null) {
         favouriteModels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(favouriteSummaries, 10));
         for (RoomSummary summary : favouriteSummaries) {
            favouriteModels.add(new SummaryModel(summary, true, RoomUtilsKt.getRoomDisplayName(summary)));
         }
      } else {
         favouriteModels = CollectionsKt.emptyList();
      }

      models.addAll(favouriteModels);
      List<RoomSummary> commonSummaries = $this$mapToSummaryModels.getCommonSummaries();
      List<SummaryModel> commonModels;
      if (commonSummaries != null) {
         commonModels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(commonSummaries, 10));
         for (RoomSummary summary : commonSummaries) {
            commonModels.add(new SummaryModel(summary, false, RoomUtilsKt.getRoomDisplayName(summary)));
         }
      } else {
         commonModels = CollectionsKt.emptyList();
      }

      // Rooms with an open dispatch order come first.
      models.addAll(CollectionsKt.sortedWith(commonModels, new Comparator<SummaryModel>() {
         @Override
         public final int compare(SummaryModel o1, SummaryModel o2) {
            ServiceLocator factory = ServiceLocator.getInstance();
            ISessionManager sessionManager = factory.getSessionManager();
            MXSession session = sessionManager.getCurrentSession();
            CustRoomProperty firstProperty = null;
            MXDataHandler dataHandler;
            IMXStore store;
            if (session != null && (dataHandler = session.getDataHandler()) != null) {
               store = dataHandler.getStore();
            } else {
               store = null;
            }

            Room room;
            if (store != null) {
               room = store.getRoom(o2.getSummary().getRoomId());
            } else {
               room = null;
            }

            RoomTopic topic;
            CustRoomProperty secondProperty;
            if (room != null && (topic = RoomTopicPropertyKt.roomTopicProperty(room)) != null) {
               secondProperty = topic.getCustService();
            } else {
               secondProperty = null;
            }

            // Starts true for the first room and is cleared below as soon as any open-dispatch
            // condition fails.
            boolean firstIsOpenDispatch = true;
            String orderId;
            boolean secondIsOpenDispatch;
            // A room counts as an open dispatch only when its type is "dispatch", isClosed is
            // exactly Boolean.FALSE (a null isClosed does not count) and its order ID is non-null
            // and non-empty.
            if (secondProperty != null && Intrinsics.areEqual(secondProperty.getType(), "dispatch")
                    && Intrinsics.areEqual(secondProperty.isClosed(), Boolean.FALSE)
                    && (orderId = secondProperty.getOrderId()) != null
                    && orderId.length() > 0) {
               secondIsOpenDispatch = true;
            } else {
               secondIsOpenDispatch = false;
            }

            Boolean secondKey = Boolean.valueOf(secondIsOpenDispatch);
            ServiceLocator firstFactory = ServiceLocator.getInstance();
            ISessionManager firstSessionManager = firstFactory.getSessionManager();
            MXSession firstSession = firstSessionManager.getCurrentSession();
            MXDataHandler firstDataHandler;
            IMXStore firstStore;
            if (firstSession != null && (firstDataHandler = firstSession.getDataHandler()) != null) {
               firstStore = firstDataHandler.getStore();
            } else {
               firstStore = null;
            }

            Room firstRoom;
            if (firstStore != null) {
               firstRoom = firstStore.getRoom(o1.getSummary().getRoomId());
            } else {
               firstRoom = null;
            }

            if (firstRoom != null) {
               RoomTopic firstTopic = RoomTopicPropertyKt.roomTopicProperty(firstRoom);
               if (firstTopic != null) {
                  firstProperty = firstTopic.getCustService();
               }
            }

            String firstOrderId;
            if (firstProperty == null || !Intrinsics.areEqual(firstProperty.getType(), "dispatch")
                    || !Intrinsics.areEqual(firstProperty.isClosed(), Boolean.FALSE)
                    || (firstOrderId = firstProperty.getOrderId()) == null
                    || firstOrderId.length() <= 0) {
               firstIsOpenDispatch = false;
            }

            // The arguments are swapped so that true sorts before false. For example, o1 open and
            // o2 not open gives compareValues(false, true), which is negative, so o1 comes first.
            // Equal keys return 0, and because sortedWith is stable those rooms keep their input
            // order.
            return ComparisonsKt.compareValues(secondKey, Boolean.valueOf(firstIsOpenDispatch));
         }
      }));
      // Archived rooms are left out.
      List<SummaryModel> activeModels = new ArrayList<>();
      for (SummaryModel model : models) {
         factory = ServiceLocator.getInstance();
         ISessionManager sessionManager = factory.getSessionManager();
         MXSession session = sessionManager.getCurrentSession();
         // The session is only checked when the list has at least one model. An empty list returns
         // without touching the session.
         if (session == null) {
            Intrinsics.throwNpe();
         }

         MXDataHandler dataHandler = session.getDataHandler();
         IMXStore store;
         Room room;
         RoomState state;
         // A model is dropped only when its room is found with a state whose archive flag is set.
         // If the handler, store, room or state is missing, the model is kept.
         boolean archived = dataHandler != null && (store = dataHandler.getStore()) != null
                 && (room = store.getRoom(model.getSummary().getRoomId())) != null
                 && (state = room.getState()) != null
                 && state.archive;
         if (!archived) {
            activeModels.add(model);
         }
      }

      return activeModels;
   }

   /**
    * Unlike getLocalChannels, this reads the local summaries eagerly when the method is called,
    * not on subscription. The joined room IDs are therefore a snapshot from that moment, and a
    * missing session throws right here.
    */
   @NotNull
   public static final Observable<RoomSummaries> getRemoteChannels() {
      ServiceLocator factory = ServiceLocator.getInstance();
      ISessionManager sessionManager = factory.getSessionManager();
      MXSession currentSession = sessionManager.getCurrentSession();
      if (currentSession == null) {
         Intrinsics.throwNpe();
      }

      RoomSummaries summaries = RoomSummaryUtils.loadRoomSummaries(currentSession);
      List<RoomSummary> allSummaries;
      List<String> joinedRoomIds;
      // joinedRoomIds stays null when there are no summaries, and later that means no public room
      // is excluded.
      if (summaries != null && (allSummaries = summaries.getAllSummaries()) != null) {
         joinedRoomIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(allSummaries, 10));
         for (RoomSummary summary : allSummaries) {
            joinedRoomIds.add(summary.getRoomId());
         }
      } else {
         joinedRoomIds = null;
      }

      Object api = ApiClient.getRetrofit().create(ConversationApi.class);
      if (api == null) {
         Intrinsics.throwNpe();
      }

      ConversationApi conversationApi = (ConversationApi) api;
      PublicRoomsParams params = new PublicRoomsParams();
      params.limit = 0;
      final List<String> localRoomIds = joinedRoomIds;
      // Public rooms the user already has locally are left out.
      Observable observable = conversationApi.publicRooms(params).filter(HasRoomsPredicate.instance).map(new Function() {
         public final List<PublicRoom> filterExcluded(@NotNull PublicRoomsResponse response) {
            List<PublicRoom> rooms;
            // With no local IDs, the chunk passes through as the same list. For example, local IDs
            // [A, B] and chunk [A, C] yield [C]. The emptiness check ran before this step, so a
            // chunk made entirely of joined rooms still emits an empty bundle.
            if (localRoomIds != null && !localRoomIds.isEmpty()) {
               List<PublicRoom> chunk = response.chunk;
               rooms = new ArrayList<>();
               for (PublicRoom room : chunk) {
                  if (!localRoomIds.contains(room.roomId)) {
                     rooms.add(room);
                  }
               }
            } else {
               rooms = response.chunk;
            }

            return rooms;
         }

         @Override
         public Object apply(Object response) {
            return this.filterExcluded((PublicRoomsResponse) response);
         }
      }).map(RoomSummaryMapper.instance).map(SummaryBundleMapper.instance);
      return observable;
   }

   /**
    * concat subscribes to the remote source only after the local one completes. Subscribers see
    * the local bundle first, without invites, and then at most one remote bundle.
    * getRemoteChannels is called eagerly here, so a missing session throws when this method is
    * called, before any subscription.
    */
   @NotNull
   public static final Observable<RoomSummaries> getAllChannels() {
      Observable<RoomSummaries> observable = Observable.concat(getLocalChannels(false), getRemoteChannels());
      return observable;
   }
}
