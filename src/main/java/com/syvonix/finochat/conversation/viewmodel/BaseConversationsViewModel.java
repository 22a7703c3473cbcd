/*
 * Keeps the state behind a conversation list screen in three LiveData streams: the conversation
 * list, error text and the id of a room the screen should open. acceptInvitation and
 * rejectInvitation call the REST ConversationApi. After a successful accept, markRoomRead sends a
 * read receipt, polls until the room passes RoomReadyPredicate, posts the room id to
 * openRoomRequest and marks a two-member direct-chat invitation as a direct chat.
 * createEventListener builds the chat listener that raises the shared summariesPending and
 * receiptsPending flags; registerEventListener attaches it, so createEventListener must run first.
 * At the end of each live-event chunk, a raised flag leads to refreshSummaries, which the RxBus
 * refresh subscription also calls.
 */
package com.syvonix.finochat.conversation.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.text.TextUtils;

import com.syvonix.finochat.api.ApiClient;
import com.syvonix.finochat.conversation.R;
import com.syvonix.finochat.conversation.model.ConversationItemModel;
import com.syvonix.finochat.conversation.network.ConversationApi;
import com.syvonix.finochat.model.contact.AcceptInvitation;
import com.syvonix.finochat.model.contact.RejectInvitation;
import com.syvonix.finochat.repository.event.ContactsRefreshEvent;
import com.syvonix.finochat.repository.event.RxBus;
import com.syvonix.finochat.repository.matrix.CustRoomProperty;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils;
import com.syvonix.finochat.repository.matrix.RoomTopic;
import com.syvonix.finochat.repository.matrix.RoomTopicPropertyKt;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.sdk.INetworkManager;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.services.AccountType;
import com.syvonix.finochat.services.EventStreamService;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finochat.util.TextUtilsKt;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.DataRetriever;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.listeners.MXEventListener;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.client.RoomsRestClient;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.EventContent;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.RoomMember;
import org.gallarel.androidsdk.rest.model.User;
import org.gallarel.androidsdk.util.JsonUtils;
import org.gallarel.androidsdk.util.Log;

import retrofit2.HttpException;

public class BaseConversationsViewModel extends AndroidViewModel {
    public static final Companion Companion = new Companion();

    @NotNull
    private MutableLiveData<List<ConversationItemModel>> conversations = new MutableLiveData<>();

    @NotNull
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();

    @NotNull
    private MutableLiveData<String> openRoomRequest = new MutableLiveData<>();
    /**
     * When true, onLiveEventsChunkProcessed skips its refresh even if changes are pending; the
     * flag is set only from outside through setDirectRoomsUpdated.
     */
    private boolean directRoomsUpdated;
    /**
     * Stays null until createEventListener runs; registering or unregistering before then passes
     * null to the data handler.
     */
    private MXEventListener eventListener;
    /**
     * Holds the RxBus refresh subscription so a second subscribeToRefreshEvents call or onCleared
     * can dispose it.
     */
    private Disposable refreshEventsDisposable;

    /**
     * Raised by listener callbacks when a change needs a refresh, and cleared at the end of every
     * live-event chunk whether or not a refresh ran.
     */
    private boolean summariesPending;
    /**
     * Raised while a room tag request from setRoomTag is in flight, which holds back the chunk-end
     * refresh until onRoomTagEvent arrives or the request fails.
     */
    private boolean receiptsPending;

    public BaseConversationsViewModel(@NotNull Application application) {
        super(application);
    }

    /**
     * An empty or null room id means no request; the toggle result goes to an empty
     * SimpleApiCallback and is ignored.
     */
    private void toggleDirectChat(String roomId, String userId) {

        if (TextUtils.isEmpty(roomId))
            return;

        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();

        MXSession session = sessionManager.getCurrentSession();

        session.toggleDirectChatRoom(roomId, userId, new SimpleApiCallback<>());

    }

    /**
     * Three steps after an accept: send a read receipt, start polling so the screen can open the
     * room once it is ready, and handle a direct-chat invitation; a null room (not found locally)
     * skips all of them.
     */
    private void markRoomRead(Room room) {
        if (room == null) {
            return;
        }
        room.sendReadReceipt();
        // A one-slot array lets the lambda reach the Disposable that subscribe returns; the first
        // tick comes 100 ms after subscribing, so by then the slot is filled.
        final Disposable[] disposableRef = new Disposable[1];
        disposableRef[0] = null;

        // poll until the room can be entered, then request opening it once
        Observable<Long> ticks = Observable.interval(100, TimeUnit.MILLISECONDS)
                .filter(new RoomReadyPredicate<>(room));
        // Each 100 ms tick is dropped until RoomReadyPredicate passes; the first tick that passes
        // disposes this same subscription, so the room id is posted at most once, and
        // DisposeOnError stops the polling on failure.
        disposableRef[0] = RxExtensionsKt.observableIoMain(ticks).subscribe(t -> {
                    Disposable disposable = disposableRef[0];
                    if (disposable != null) {
                        disposable.dispose();
                    }
                    // postValue can be called from any thread and delivers the value to observers
                    // on the main thread.
                    getOpenRoomRequest().postValue(room.getRoomId());
                },
                new DisposeOnError<>(disposableRef));

        MXDataHandler dataHandler = room.getDataHandler();
        if (dataHandler != null) {
            IMXStore store = dataHandler.getStore();
            if (store != null) {
                store.getSummary(room.getRoomId());
            }
        }
        processDirectMessageRoom(room);
    }

    /**
     * Acts only on a direct-chat invitation whose member list has exactly two entries and whose id
     * is not yet in the session's direct chat list; the other member becomes the direct-chat
     * partner.
     */
    private void processDirectMessageRoom(Room room) {
        if (!room.isDirectChatInvitation())
            return;

        MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        String userId = session.getMyUserId();
        Collection<RoomMember> participants = room.getMembers();

        if (null != participants) {
            if (participants.size() == 2) {

                MXSession currentSession = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
                // indexOf returning -1 means the room is not yet listed as a direct chat, so
                // toggling adds it rather than removing it.
                if (currentSession.getDirectChatRoomIdsList().indexOf(room.getRoomId()) < 0) {

                    // Example: members {me, bob} with my id "me" skips me, toggles the direct chat
                    // with bob, and stops at the first other member.
                    for (RoomMember p : participants) {
                        if (!TextUtils.equals(p.getUserId(), userId)) {
                            toggleDirectChat(room.getRoomId(), p.getUserId());
                            break;
                        }
                    }
                } else {
                    Log.d("ConversationsVM", "## processDirectMessageRoom(): attempt to add an already direct message room");
                }
            }
        }
    }

    /**
     * The room is looked up before the request and reused in the success callback; if it is null,
     * markRoomRead returns at once and no open-room request is posted.
     */
    @SuppressLint("CheckResult")
    public final void acceptInvitation(@Nullable String roomId, @Nullable String fromUserId, @Nullable Boolean isDirectRoom) {

        Room room = ServiceLocator.getInstance().getSessionManager().getCurrentSession().getDataHandler().getRoom(roomId);

        String userId = ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId();
        String token = ServiceLocator.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;
        // The display name is computed from local room data and sent with the request, along with
        // the current user id and access token.
        String displayName = RoomHelper.getRoomDisplayName((Context) getApplication(), ServiceLocator.getInstance().getSessionManager().getCurrentSession(), room);


        AcceptInvitation acceptInvitation = new AcceptInvitation(userId, fromUserId, token, roomId, displayName, isDirectRoom);

        RxExtensionsKt.observableIoMain(ApiClient.getRetrofit().create(ConversationApi.class)
                .acceptFriendship(acceptInvitation))
                .subscribe(roomId1 -> {
                    markRoomRead(room);
                }, t -> {
                    // The failure is shown to the user through errorMessage as the formatted
                    // accept_invitation_failed string and is also logged.
                    getErrorMessage().postValue(formatString(R.string.accept_invitation_failed, t.getLocalizedMessage()));
                    Log.e("ConversationsVM", "onAcceptInvitation : " + t.getLocalizedMessage());
                });
    }

    /**
     * Success is ignored through NoOpConsumer; only failures reach the user, as a formatted error
     * message.
     */
    @SuppressLint("CheckResult")
    public final void rejectInvitation(@Nullable String roomId, @Nullable String fromUserId, @Nullable Boolean isDirectRoom) {

        String userId = ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId();
        String token = ServiceLocator.getInstance().getSessionManager().getCurrentSession().getCredentials().accessToken;


        // A null isDirectRoom is sent as false.
        RejectInvitation rejectInvitation = new RejectInvitation(userId, fromUserId, roomId, token, isDirectRoom != null ? isDirectRoom.booleanValue() : false);

        RxExtensionsKt.observableIoMain(ApiClient.getRetrofit().create(ConversationApi.class)
                .rejectFriendship(rejectInvitation))
                .subscribe(NoOpConsumer.INSTANCE, t -> {
                    String errMsg;
                    // An HTTP 429 response gets a fixed reason text in place of the exception
                    // message; every other error uses t.getMessage().
                    if (t instanceof HttpException && ((HttpException) t).code() == 429) {
                        errMsg = formatString(R.string.reject_invitation_failed, "请求过于频繁");
                    } else {
                        errMsg = formatString(R.string.reject_invitation_failed, t.getMessage());
                    }
                    getErrorMessage().postValue(errMsg);
                    Log.e("ConversationsVM", "rejectFriend :" + t.getMessage());
                });
    }

    /**
     * Does nothing if the room is not in the session's local data.
     */
    public final void setRoomTag(@NotNull MXSession session, @NotNull String roomId, @Nullable String tag) {
        Room room = session.getDataHandler().getRoom(roomId);
        if (room != null) {
            // The flag is raised and the listener registered before the request, so chunk-end
            // refreshes wait for the tag event instead of running on a half-applied change.
            receiptsPending = true;
            registerEventListener();
            RoomHelper.setRoomTag(session, room, tag, new ApiCallback() {
                @Override
                public void onSuccess(Object o) {

                }

                @Override
                public void onNetworkError(@NotNull Exception e) {
                    java.lang.String localizedMessage = e.getLocalizedMessage();
                    this.onTagError(localizedMessage);

                }

                @Override
                public void onMatrixError(@NotNull MatrixError e) {
                    java.lang.String localizedMessage = e.getLocalizedMessage();
                    this.onTagError(localizedMessage);

                }

                @Override
                public void onUnexpectedError(@NotNull Exception e) {
                    java.lang.String localizedMessage = e.getLocalizedMessage();
                    this.onTagError(localizedMessage);

                }

                // Clears receiptsPending so refreshes can resume, and shows the message only when
                // it is not blank; on success the flag stays set until onRoomTagEvent clears it.
                private final void onTagError(java.lang.String message) {
                    receiptsPending = false;
                    if (!TextUtilsKt.isBlank(message)) {
                        getErrorMessage().postValue(message);
                    }
                }
            });
        }
    }

    public final void setDirectRoomsUpdated(boolean directRoomsUpdated) {
        this.directRoomsUpdated = directRoomsUpdated;
    }

    public final boolean isDirectRoomsUpdated() {
        return directRoomsUpdated;
    }

    /**
     * Fills one format argument into the string resource from the application context.
     */
    private String formatString(int resId, String formatArgs) {
        Application application = getApplication();
        return application.getString(resId, formatArgs);
    }

    /**
     * The subscription replaces any earlier one and is disposed when the view model is cleared.
     * The method always returns true.
     */
    @SuppressLint("CheckResult")
    public final boolean subscribeToRefreshEvents() {

        // RefreshEventFilter lets only ContactsRefreshEvent instances through, so the cast that
        // follows cannot fail.
        Observable<ContactsRefreshEvent> asObservable = RxBus.instance.getBus()
                .filter(RefreshEventFilter.INSTANCE).cast(ContactsRefreshEvent.class);

        if (refreshEventsDisposable != null) {
            refreshEventsDisposable.dispose();
        }
        // A refresh runs only for events whose enabled flag is true; subscription errors are only
        // logged.
        refreshEventsDisposable = asObservable.subscribe(event -> {
                    if (event.getEnabled()) {
                        refreshSummaries();
                    }
                }, ErrorLogger.INSTANCE
        );

        return true;

    }

    @Override
    protected void onCleared() {
        // Setting the field to null lets a later subscribeToRefreshEvents call skip the dispose
        // step.
        if (refreshEventsDisposable != null) {
            refreshEventsDisposable.dispose();
            refreshEventsDisposable = null;
        }
        super.onCleared();
    }

    /**
     * Not final, so subclasses can override it; this version only posts network_error_tip to
     * errorMessage when the network manager reports no connection, and does nothing when
     * connected.
     */
    public void refreshSummaries() {

        INetworkManager networkManager = ServiceLocator.getInstance().getNetworkManager();

        if (!networkManager.isNetworkConnected()) {
            MutableLiveData<String> errorMessage = this.errorMessage;
            Context context = ServiceLocator.getInstance().getSessionManager().getContext();
            errorMessage.postValue(context.getString(R.string.network_error_tip));
        }
    }

    @NotNull
    public final MutableLiveData<List<ConversationItemModel>> getConversations() {
        return this.conversations;
    }

    @NotNull
    public final MutableLiveData<String> getErrorMessage() {
        return this.errorMessage;
    }

    @NotNull
    public final MutableLiveData<String> getOpenRoomRequest() {
        return this.openRoomRequest;
    }

    /**
     * Each call replaces the field with a new listener; a listener already attached stays
     * attached, because unregisterEventListener removes only the current reference, so unregister
     * before recreating.
     */
    public final void createEventListener() {
        eventListener = new MXEventListener() {
            // Belongs to this listener instance; until onInitialSyncComplete sets it, onStoreReady
            // does not refresh.
            private boolean initialSyncComplete;

            @SuppressLint("CheckResult")
            @Override
            public void onInitialSyncComplete(@Nullable String toToken) {
                initialSyncComplete = true;
                refreshSummaries();

                Single<Long> timer = Single.timer(3000, TimeUnit.MILLISECONDS);
                RxExtensionsKt.asyncIO(timer).subscribe(new Consumer<Long>() {
                    public final void onTimer(Long it) {
                        refreshSummaries();
                    }

                    @Override
                    public void accept(Long aLong) throws Exception {
                        onTimer(aLong);
                    }
                }, new Consumer<Throwable>() {
                    public final void onTimerError(Throwable it) {
                        refreshSummaries();
                        Log.e("ConversationsVM", " " + it.getLocalizedMessage());
                    }

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onTimerError(throwable);
                    }
                });
            }

            private void refreshIfSyncComplete() {
                if (initialSyncComplete)
                    refreshSummaries();
            }

            // Runs through a series of gates: null event or blank type, then a pending initial
            // sync, then the pending flag, then a room filter, then a read marker for the user's
            // own join.
            @Override
            public void onLiveEvent(@Nullable Event event, @Nullable RoomState roomState) {
                if (event == null) return;
                String type = event.getType();
                if (type == null || TextUtils.getTrimmedLength(type) == 0) {
                    return;
                }
                MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
                // Returns only when a session and data handler exist and the initial sync is not
                // yet complete; a missing session or handler lets processing continue.
                if (!(session == null || session.getDataHandler() == null || session.getDataHandler().isInitialSyncComplete())) {
                    return;
                }

                SupportedEventCheck eventCheck = new SupportedEventCheck(event, type);
                // The flag can only be raised here: once summariesPending is true it stays true
                // until the chunk ends, and a supported event sets it.
                boolean isSupportEvent = summariesPending || eventCheck.isSupportedEvent();
                summariesPending = isSupportEvent;

                MXDataHandler dataHandler = session == null ? null : session.getDataHandler();
                boolean isDirectRoom = RoomSummaryUtils.isDirectRoomById(dataHandler, roomState.roomId);
                // The pending flag is already updated above, so this filter only decides whether
                // the read-marker step below runs: non-direct rooms go on only when the license
                // feature is swan and the room topic's customer-service type equals "dispatch".
                if (!isDirectRoom) {
                    IFinoLicenseService licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
                    FinoFeature feature = licenseService.getFeature();
                    if (feature.isSwan()) {
                        ISessionManager sessionManager1 = ServiceLocator.getInstance().getSessionManager();
                        MXSession session1 = sessionManager1.getCurrentSession();
                        MXDataHandler dataHandler1 = session1 == null ? null : session1.getDataHandler();
                        Room room = dataHandler1 == null ? null : dataHandler1.getRoom(roomState.roomId);
                        RoomTopic roomTopic = room == null ? null : RoomTopicPropertyKt.roomTopicProperty(room);
                        CustRoomProperty custRoomProperty = roomTopic == null ? null : roomTopic.getCustService();
                        boolean supportQueueDispatch = TextUtils.equals(custRoomProperty == null ? null : custRoomProperty.getType(), "dispatch");
                        if (!supportQueueDispatch) {
                            return;
                        }
                    } else {
                        return;
                    }
                }

                // Example: membership "join" or "leave" passes this test and "invite" does not;
                // the inner check then lets only "join" through.
                boolean isDirectJoinOrLeave = TextUtils.equals("join", event.getEventContent().membership) || TextUtils.equals("leave", event.getEventContent().membership);
                if (TextUtils.equals("m.room.member", type) && isDirectJoinOrLeave) {
                    JsonObject jsonObject = event.getContentAsJsonObject();
                    // Content that is missing or has no keys is skipped before reading the
                    // membership again.
                    if (!(null == jsonObject || jsonObject.entrySet().size() == 0)) {
                        EventContent eventContent = event.getEventContent();
                        if (eventContent != null && TextUtils.equals("join", eventContent.membership)) {
                            ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
                            MXSession session2 = sessionManager.getCurrentSession();
                            String myUserId = session2 == null ? null : session2.getMyUserId();
                            // Only the current user's own join triggers the read marker; joins by
                            // other members do nothing here.
                            if (TextUtils.equals(myUserId, event.getSender())) {
                                ISessionManager sessionManager2 = ServiceLocator.getInstance().getSessionManager();
                                MXSession session3 = sessionManager2.getCurrentSession();
                                MXDataHandler dataHandler2 = session3 == null ? null : session3.getDataHandler();
                                DataRetriever dataRetriever = dataHandler2 == null ? null : dataHandler2.getDataRetriever();
                                RoomsRestClient roomsRestClient = dataRetriever == null ? null : dataRetriever.getRoomsRestClient();
                                if (roomsRestClient != null) {
                                    ApiCallback callback = new SimpleApiCallback<>();
                                    String roomId = roomState.roomId;
                                    String eventId = event.eventId;
                                    // The join event's id is passed as both marker ids, and the
                                    // result goes to an empty callback.
                                    roomsRestClient.sendReadMarker(roomId, eventId, eventId, callback);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onStoreReady() {
                // Before the initial sync completes, a store-ready signal causes no refresh.
                refreshIfSyncComplete();
            }

            @Override
            public void onReceiptEvent(@Nullable String roomId, @Nullable List<String> senderIds) {
                // A flag that is already pending stays pending; otherwise it becomes pending only
                // if the current user's id is among the receipt senders. Example: senderIds ["@a",
                // "@me"] with own id "@me" gives index 1, so a refresh becomes pending.
                boolean pending = summariesPending;
                if (!pending) {
                    int index = -1;
                    if (senderIds != null) {
                        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
                        MXSession session = sessionManager.getCurrentSession();

                        index = senderIds.indexOf(session.getCredentials().userId);
                    }

                    pending = index >= 0;
                }

                summariesPending = pending;
            }

            @Override
            public void onRoomTagEvent(@Nullable String roomId) {
                // The tag change from setRoomTag has arrived, so chunk-end refreshes are no longer
                // held back and one is requested.
                receiptsPending = false;
                summariesPending = true;
            }

            @Override
            public void onLiveEventsChunkProcessed(@Nullable String fromToken, @Nullable String toToken) {
                // Example: directRoomsUpdated false, summariesPending true and receiptsPending
                // false refreshes; a tag request still in flight skips this chunk's refresh, and
                // the pending flag is dropped anyway below.
                if (!directRoomsUpdated && summariesPending && !receiptsPending) {
                    Log.d("ConversationsVM", "onLiveEventsChunkProcessed refresh summaries");
                    refreshSummaries();
                }

                summariesPending = false;
            }

            @Override
            public void onDirectMessageChatRoomsListUpdate() {
                summariesPending = true;
            }

            // Refreshes only when the decrypted event is the room's latest received event, since
            // only that event's content changes what the summary shows.
            @Override
            public void onEventDecrypted(@Nullable Event event) {
                if (event == null) return;
                ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
                MXSession session = sessionManager.getCurrentSession();
                MXDataHandler dataHandler = session.getDataHandler();
                RoomSummary summary = dataHandler.getStore().getSummary(event.roomId);
                if (summary != null) {
                    Event latestEvent = summary.getLatestReceivedEvent();
                    if (latestEvent != null && TextUtils.equals(latestEvent.eventId, event.eventId)) {
                        refreshSummaries();
                    }
                }
            }

            @Override
            public void onLeaveRoom(@Nullable String roomId) {
                // The room id is forwarded with the current user id to
                // EventStreamService.leaveRoom.
                ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
                MXSession session = sessionManager.getCurrentSession();
                EventStreamService.leaveRoom(session.getMyUserId(), roomId);
            }

            @Override
            public void onJoinRoom(@Nullable String roomId) {
            }

            @Override
            public void onNewRoom(@Nullable String roomId) {
            }

            @Override
            public void onPresenceUpdate(@NotNull Event event, @NotNull User user) {
                super.onPresenceUpdate(event, user);
                ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
                MXSession session = sessionManager.getCurrentSession();
                // Same initial-sync gate as onLiveEvent.
                if (!(session == null || session.getDataHandler() == null || session.getDataHandler().isInitialSyncComplete())) {
                    return;
                }

                // The presence content is parsed into a User; a non-empty display name or avatar
                // URL marks summaries for a refresh at the end of the chunk.
                User user_bak = JsonUtils.toUser(event.getContent());

                if (!TextUtils.isEmpty(user_bak.displayname) || !TextUtils.isEmpty(user_bak.avatar_url)) {
                    summariesPending = true;
                }

                IFinoLicenseService licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
                FinoFeature feature = licenseService.getFeature();
                // For swan licenses in the retail app type, a user carrying ext_status_msg
                // triggers an immediate refresh instead of waiting for the end of the chunk.
                if (feature.isSwan()) {
                    FinoChatOption options = ServiceLocator.getInstance().getOptions();
                    boolean isRetail = TextUtils.equals(options.getAppType(), AccountType.RETAIL.getValue());
                    if (isRetail && user.ext_status_msg != null) {
                        refreshSummaries();
                    }
                }
            }
        };
    }

    /**
     * Does nothing when there is no current session or data handler; each call adds the current
     * listener reference.
     */
    public final void registerEventListener() {
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        MXSession session = sessionManager.getCurrentSession();
        if (session != null) {
            MXDataHandler dataHandler = session.getDataHandler();
            if (dataHandler != null) {
                dataHandler.addListener(eventListener);
            }
        }
    }

    public final void unregisterEventListener() {
        ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
        MXSession session = sessionManager.getCurrentSession();
        if (session != null) {
            MXDataHandler dataHandler = session.getDataHandler();
            if (dataHandler != null) {
                dataHandler.removeListener(eventListener);
            }
        }
    }

    /**
     * Has no members; the only instance is the Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

    }


}
