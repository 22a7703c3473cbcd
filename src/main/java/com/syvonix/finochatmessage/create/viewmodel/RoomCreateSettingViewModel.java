/*
 * Drives the room-creation screen: initFromIntent reads the acting user, the chosen members and an
 * optional source room. createRoom then either reuses an existing one-to-one room or creates a
 * room through the Matrix session and invites the members. Once a room exists, applyRoomSettings
 * chains power-level, history-visibility and topic requests through helper callbacks. The screen
 * follows progress through the MutableLiveData fields, which are all set on the main thread, and
 * createdRoom is the state shared by every step. initFromIntent must succeed before createRoom,
 * because it assigns session and userId.
 */
package com.syvonix.finochatmessage.create.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;

import com.syvonix.finochat.api.AccountApi;
import com.syvonix.finochat.api.AccountApiFactory;
import com.syvonix.finochat.model.contact.profile.ProfileResp;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.repository.DatabaseHolder;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.repository.message.MessageSender;
import com.syvonix.finochat.sdk.FinoChatClient;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.RxExtensionsKt;
import com.syvonix.finochat.util.SecurityWallHelper;
import com.syvonix.finochatmessage.api.CustomerApi;
import com.syvonix.finochatmessage.api.CustomerApiProvider;
import com.syvonix.finochatmessage.create.content.RoomCreationContent;
import com.syvonix.finochatmessage.model.groupInvitation.GroupInvitationReq;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomState;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.callback.SimpleApiCallback;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.PowerLevels;
import org.gallarel.androidsdk.rest.model.message.Message;

/**
 * Create room viewmodel
 */
@SuppressLint("CheckResult")
public final class RoomCreateSettingViewModel extends AndroidViewModel {

    public static final Companion Companion = new Companion(null);

    /**
     * Set only by initFromIntent when the intent carries a non-empty roomId; while it is non-null,
     * createRoom takes the room-to-room path.
     */
    private Room sourceRoom;
    @Nullable
    private String creationMode;
    /**
     * Starts as null; the created or reused room is stored here. Invites, read receipts, topic
     * updates and applyRoomSettings all act on this field, not on a room passed to them.
     */
    @Nullable
    private Room createdRoom;

    /**
     * Member ids from the intent's "members" extra or from the member picker. The group and plain
     * paths remove the user's own id before inviting; the direct-chat path does not.
     */
    @NotNull
    private MutableLiveData<ArrayList<String>> invitees = new MutableLiveData<>();

    /**
     * True once the invite step succeeds; false on any creation or invite failure.
     */
    @NotNull
    private MutableLiveData<Boolean> creationSuccess = new MutableLiveData<>();
    /**
     * True when the topic update succeeds, or right away when an existing one-to-one room is
     * reused.
     */
    @NotNull
    private MutableLiveData<Boolean> topicUpdated = new MutableLiveData<>();
    @NotNull
    private MutableLiveData<Boolean> loading = new MutableLiveData<>();
    @NotNull
    private MutableLiveData<String> errorMessage = new MutableLiveData<>();
    /**
     * Filled by checkE2eWhiteList from the profile's encryptFlag, or with false when that request
     * fails.
     */
    @NotNull
    private final MutableLiveData<Boolean> encrypted = new MutableLiveData<>();

    /**
     * Turned into a JSON tree for every creation request; it keeps the default
     * RoomCreationContent(1, false) unless setCreateParams replaces it.
     */
    @NotNull
    private RoomCreationContent createParams = new RoomCreationContent(1, false);

    /**
     * Assigned only in initFromIntent, so it holds null until that has run despite the annotation.
     */
    @NotNull
    public String userId;
    /**
     * Assigned only when initFromIntent finds a session for userId; createRoom and all creation
     * callbacks read it.
     */
    @NotNull
    public MXSession session;


    public RoomCreateSettingViewModel(@NotNull Application context) {
        super(context);
    }

    /**
     * Static bridge that GroupPropertyUpdater uses to reach the private updateRoomTopic; the topic
     * goes to createdRoom.
     */
    public static final void setRoomTopic(RoomCreateSettingViewModel model, String topic) {
        model.updateRoomTopic(topic);
    }

    /**
     * Both routes finish through getRoomAddingCallback, so loading and creationSuccess are settled
     * the same way. isGroupRoom true sends the invitations through the server's group-invitation
     * API; false uses the Matrix invite on the new room.
     */
    private SimpleApiCallback<String> roomCreatingCallback(final BaseActivity activity, final boolean isGroupRoom) {
        return new SimpleApiCallback<String>(activity) {
            @Override
            public void onSuccess(String s) {
                onRoomCreated(s);
            }

            private void onRoomCreated(final String roomId) {

                // A null lookup result is treated as a creation failure, and no invite is sent.
                createdRoom = session.getDataHandler().getRoom(roomId, false);

                if (createdRoom == null) {
                    AppLogger.logger.logFormatted("RoomCreateViewModel", "roomCreatingCallback",
                            "onSuccess.RoomID: " + roomId + ", createdRoom == null");
                    onRoomCreateError("Created room is null.");
                } else {
                    ArrayList<String> inviteList = new ArrayList<>();
                    // The list is copied, with an empty list when invitees is unset, and then the
                    // current session's own id is removed. remove drops only the first match, so
                    // [me, a, b] becomes [a, b].
                    inviteList.addAll(invitees.getValue() != null ? invitees.getValue() : new ArrayList<>());
                    inviteList.remove(ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId());
                    if (isGroupRoom) {

                        AppLogger.logger.logInfo("RoomCreateViewModel", "roomCreatingCallback - GroupToGroup, RoomID: " + roomId + ", inviteeCount:" + inviteList.size());
                        postGroupInvitations(activity, roomId, inviteList, getRoomAddingCallback());
                    } else {

                        AppLogger.logger.logInfo("RoomCreateViewModel", "roomCreatingCallback - PrivateToGroup, RoomID: " + roomId + ", inviteeCount:" + inviteList.size());

                        // The read receipt is sent right after the invite starts, without waiting
                        // for the invite's result.
                        if (createdRoom != null) {
                            createdRoom.invite(inviteList, getRoomAddingCallback());
                        }
                        if (createdRoom != null) {
                            createdRoom.sendReadReceipt();
                        }
                    }
                }
            }

            @Override
            public void onMatrixError(MatrixError e) {
                onRoomCreateError(e != null ? e.error : null);
            }

            @Override
            public void onNetworkError(Exception e) {
                onRoomCreateError(e != null ? e.getLocalizedMessage() : null);
            }

            @Override
            public void onUnexpectedError(Exception e) {
                onRoomCreateError(e != null ? e.getLocalizedMessage() : null);
            }
        };
    }

    /**
     * The request runs on the io scheduler, and its results are delivered on the main thread so
     * the handlers can call LiveData.setValue. bindToLifecycle ties the stream to the activity's
     * lifecycle. A response is forwarded to the callback by status code, an error is reported as a
     * network error, and only normal completion sends the read receipt, because RxJava never calls
     * completion after an error.
     */
    private void postGroupInvitations(BaseActivity activity, String toRoomId, ArrayList<String> tousers, ApiCallback<Void> callback) {
        CustomerApi.DefaultImpls.sendGroupInvitation(CustomerApiProvider.createCustomerApi(), toRoomId,
                new GroupInvitationReq(tousers, null, 2, null), null, 4, null)
                .subscribeOn(Schedulers.io())
                .compose(activity.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RoomInviteResponseHandler(callback), new RoomInviteErrorHandler(callback), new Action() {
                    @Override
                    public final void run() {
                        if (createdRoom != null) {
                            createdRoom.sendReadReceipt();
                        }
                    }
                });
    }

    /**
     * Used when the source room is a direct chat: id is the peer from that chat, and it is added
     * to the people invited into the new room.
     */
    private SimpleApiCallback<String> directRoomCallback(final BaseActivity activity, String id) {
        return new SimpleApiCallback<String>(activity) {

            @Override
            public void onMatrixError(MatrixError e) {
                onRoomCreateError(e != null ? e.error : null);
            }

            @Override
            public void onNetworkError(Exception e) {
                onRoomCreateError(e != null ? e.getLocalizedMessage() : null);
            }

            @Override
            public void onUnexpectedError(Exception e) {
                onRoomCreateError(e != null ? e.getLocalizedMessage() : null);
            }

            public void onRoomCreated(String roomId) {
                // Re-emits the room id on the main thread, bound to the activity's lifecycle, so
                // the invite and the LiveData writes happen on the main thread.
                Observable.just(roomId).compose(activity.bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public final void accept(String roomId) {
                                // The HashSet removes duplicates: if the peer is already among the
                                // invitees, the peer is invited only once. The order of the invite
                                // list is not kept, and invitees must be non-null here.
                                HashSet<String> userIdsToInvite = new HashSet<>(invitees.getValue());
                                userIdsToInvite.add(id);
                                createdRoom = session.getDataHandler().getRoom(roomId, false);
                                if (createdRoom == null) {
                                    onRoomCreateError("created room is null");
                                } else {
                                    if (createdRoom != null) {
                                        createdRoom.invite(new ArrayList<>(userIdsToInvite), getRoomAddingCallback());
                                    }
                                    if (createdRoom != null) {
                                        createdRoom.sendReadReceipt();
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onSuccess(String s) {
                onRoomCreated(s);
            }
        };

    }

    /**
     * On success topicUpdated becomes true. Failures are only logged, so topicUpdated stays
     * unchanged and the screen gets no failure signal. Nothing is sent while createdRoom is null.
     */
    private void updateRoomTopic(String title) {
        ApiCallback topicCallback = new ApiCallback() {

            @Override
            public void onSuccess(Object info) {
                onComplete((Void) info);
            }

            public final void onTopicUpdateError(String s) {
                AppLogger.logger.logVerbose("RoomCreateViewModel", "Update room topic failed : " + s);
            }


            public void onComplete(@Nullable Void v) {
                topicUpdated.setValue(true);
            }

            @Override
            public void onMatrixError(MatrixError e) {
                onTopicUpdateError(e != null ? e.getLocalizedMessage() : null);
            }

            @Override
            public void onNetworkError(Exception e) {
                onTopicUpdateError(e != null ? e.getLocalizedMessage() : null);
            }

            @Override
            public void onUnexpectedError(Exception e) {
                onTopicUpdateError(e != null ? e.getLocalizedMessage() : null);
            }
        };
        if (createdRoom != null) {
            createdRoom.updateTopic(title, topicCallback);
        }
    }

    /**
     * A new callback is built on each call. Success sets creationSuccess to true, and every error
     * kind sets it to false; both outcomes clear loading.
     */
    private ApiCallback<Void> getRoomAddingCallback() {
        return new ApiCallback<Void>() {

            @Override
            public void onSuccess(Void info) {
                onComplete(info);
            }

            public final void onError(String error) {
                AppLogger.logger.logInfo("RoomCreateViewModel", "roomAddingCallback - onError: " + error);
                creationSuccess.setValue(false);
                loading.setValue(false);

                AppLogger.logger.logVerbose("RoomCreateViewModel", "roomAddingCallback onError: " + error);
            }


            public void onComplete(@Nullable Void v) {
                AppLogger.logger.logInfo("RoomCreateViewModel", "roomAddingCallback - onSuccess");
                creationSuccess.setValue(true);
                loading.setValue(false);
            }

            @Override
            public void onUnexpectedError(@NotNull Exception e) {
                String localizedMessage = e.getLocalizedMessage();
                onError(localizedMessage);
            }

            @Override
            public void onMatrixError(@NotNull MatrixError matrixError) {
                String localizedMessage = matrixError.getLocalizedMessage();
                onError(localizedMessage);
            }


            @Override
            public void onNetworkError(@NotNull Exception e) {
                String localizedMessage = e.getLocalizedMessage();
                onError(localizedMessage);
            }

        };
    }

    /**
     * Sets loading first; each route clears it later, through a callback, onRoomCreateError or the
     * early return for a reused room. There are three routes: reuse an existing one-to-one room,
     * create a plain room when there is no source room, or create from the source room, which
     * depends on whether that room is direct.
     */
    public final void createRoom(@NotNull BaseActivity baseActivity, @Nullable String roomName, final boolean isGroup) {
        loading.setValue(true);
        if (!isGroup) {
            List<String> inviteList = new ArrayList<>();
            inviteList.addAll(invitees.getValue() != null ? invitees.getValue() : new ArrayList<>());
            inviteList.remove(ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId());
            // A non-group request with exactly one other member reuses that person's existing room
            // when the local database has a friend record for them. For example, invitees [me,
            // bob] become [bob], size 1, and the record is looked up by bob.
            if (inviteList.size() == 1) {
                Friend oneToOneRoom = DatabaseHolder.INSTANCE.getDaoSession().getFriendDao().load(inviteList.get(0));
                if (oneToOneRoom != null) {
                    // The existing room is handed back like a created one: the screen returns its id.
                    createdRoom = session.getDataHandler().getRoom(oneToOneRoom.roomId);
                    loading.setValue(false);
                    // No creation or invite happens on this path, so creationSuccess is not set;
                    // topicUpdated is the completion signal instead.
                    topicUpdated.setValue(true);
                    return;
                }
            }
        }
        Gson gson = new GsonBuilder().create();

        if (sourceRoom == null) {
            JsonParser parser = new JsonParser();
            // session.createRoom takes a JsonElement, so createParams is serialized with Gson and
            // parsed back into a tree.
            JsonElement params = parser.parse(gson.toJson(createParams));

            session.createRoom(roomName, params, roomCreatingCallback(baseActivity, false));
        } else {
            // A source room without state cannot be classified as direct or group, so creation
            // stops with an error.
            if (sourceRoom.getState() == null) {
                onRoomCreateError("room state is null.");
                return;
            }
            RoomState state = sourceRoom != null ? sourceRoom.getState() : null;
            if (state != null) {
                // A direct source room invites its peer together with the chosen members; any
                // other source room uses createPublicRoom and the server-side group invitation.
                if (state.is_direct) {
                    String id = RoomHelper.getDirectChatPeerId(state, session.getMyUserId());
                    JsonParser parser = new JsonParser();
                    JsonElement params = parser.parse(gson.toJson(createParams));

                    session.createRoom(roomName, params, directRoomCallback(baseActivity, id));

                } else {

                    JsonParser parser = new JsonParser();
                    JsonElement params = parser.parse(gson.toJson(createParams));

                    session.createPublicRoom(roomName, params, roomCreatingCallback(baseActivity, true));
                }
            }
        }
    }

    public final void setCreateParams(@NotNull RoomCreationContent roomCreationContent) {
        this.createParams = roomCreationContent;
    }

    /**
     * The message is only logged; observers see creationSuccess false and loading false.
     */
    public final void onRoomCreateError(@Nullable String err) {
        creationSuccess.setValue(false);
        loading.setValue(false);
        AppLogger.logger.logVerbose("RoomCreateViewModel", "onRoomCreateError " + err);
    }

    public final void setCreatedRoom(@Nullable Room room) {
        this.createdRoom = room;
    }

    /**
     * Does nothing while createdRoom is null. For a secret room it first sends a notice about the
     * room's limits. It then starts one of two request chains, and both end in the group-property
     * topic update; encryption, when requested, starts alongside them and is not waited for.
     */
    public final void applyRoomSettings(boolean inviteRestricted, boolean sendRestricted, boolean updatePowerLevels, boolean enableEncryption) {
        Room room = this.createdRoom;
        if (room != null) {
            RoomState state = room.getState();
            // 安全群刚创建时提示 不能转发、收藏
            if (state.is_secret) {
                // Clauses are added according to the flags: the clause after the base text appears
                // when favorite or forward is disabled, each disabled action adds its own word,
                // and a separator appears only when both are disabled. The final clause is added
                // when enable_snapshot is true.
                StringBuilder hintText = new StringBuilder(SecurityWallHelper.INSTANCE.replaceSecurityWallName("此群为保密群"));
                if (!state.enable_favorite || !state.enable_forward) {
                    hintText.append(",文件将无法被其他成员");
                }
                if (!state.enable_favorite) {
                    hintText.append("收藏");
                }
                if (!state.enable_favorite && !state.enable_forward) {
                    hintText.append("、");
                }
                if (!state.enable_forward) {
                    hintText.append("转发");
                }
                if (state.enable_snapshot) {
                    hintText.append(",截屏事件将会通知管理员");
                }
                Message msg = new Message();
                msg.msgtype = Message.MSGTYPE_NOTICE;
                msg.body = hintText.toString();
                MessageSender messageSender = new MessageSender(session, room);
                // Sent as a notice through MessageSender with a null callback, so its result is
                // not observed.
                messageSender.sendMessage(msg, null);
            }

            GroupPropertyUpdater updater = new GroupPropertyUpdater(room, this, inviteRestricted, sendRestricted, updatePowerLevels, enableEncryption);
            // Both branches set power levels from the same flags; the branch decides the order and
            // the history visibility. When true, power levels go first and
            // HistoryVisibilityCallback then sets shared visibility. When false, joined visibility
            // goes first and PowerLevelsCallback then pushes the power levels.
            if (updatePowerLevels) {
                RoomState roomState = room.getState();
                PowerLevels powerLevels = roomState.getPowerLevels();
                powerLevels.invite = inviteRestricted ? 100 : 0;
                powerLevels.events_default = sendRestricted ? 100 : 0;
                RoomState roomState2 = room.getState();
                roomState2.setPowerLevels(powerLevels);
                room.updateUserPowerLevels(null, 0, new HistoryVisibilityCallback(updater, room));
            } else {
                room.updateHistoryVisibility(RoomState.HISTORY_VISIBILITY_JOINED,
                        new PowerLevelsCallback(room, updater, this, inviteRestricted, sendRestricted, updatePowerLevels, enableEncryption));
            }

            if (enableEncryption) {
                room.enableEncryptionWithAlgorithm("m.megolm.v1.aes-sha2", new EncryptionCallback());
            }
        }
    }

    /**
     * Returns false when there are no extras, the userId is blank, the member list is null or
     * empty, or no session matches the userId. userId and invitees are assigned before the session
     * check, so a false return can still leave them changed.
     */
    public final boolean initFromIntent(@Nullable Intent bundle) {
        if ((bundle != null ? bundle.getExtras() : null) == null) return false;

        String userID = bundle.getExtras() != null ? bundle.getExtras().getString("userId", "") : "";
        this.userId = userID;

        if (StringsKt.isBlank(userID)) return false;

        ArrayList<String> memberSelected = bundle.getExtras() != null ? bundle.getExtras().getStringArrayList("members") : null;

        if (memberSelected == null || memberSelected.isEmpty()) return false;

        invitees.setValue(memberSelected);
        MXSession mxSession = ServiceLocator.getInstance().getSessionManager().getSession(userId);
        if (mxSession != null) {
            this.session = mxSession;
            String roomId = bundle.getExtras() != null ? bundle.getExtras().getString("roomId") : null;
            // A non-empty roomId switches to room-to-room mode; sourceRoom holds whatever the data
            // handler returns for that id, which may be null.
            if (! (roomId == null || roomId.length() == 0)) {
                creationMode = "ROOM_TO_ROOM_MODE";
                sourceRoom = session.getDataHandler().getRoom(roomId);
            }
            return true;
        } else return false;
    }

    @NotNull
    public final MXSession getSession() {
        return this.session;
    }

    /**
     * Replaces invitees entirely with the picker's result; a missing or empty result leaves the
     * current list unchanged.
     */
    public final void handleMemberResult(@Nullable Intent data) {
        ArrayList<String> newMembers = data != null ? data.getStringArrayListExtra("EXTRA_RESULT_LIST") : null;

        if (newMembers == null || newMembers.isEmpty()) return;

        invitees.setValue(newMembers);
    }

    @NotNull
    public final String getUserId() {
        return this.userId;
    }

    @Nullable
    public final Room getCreatedRoom() {
        return createdRoom;
    }

    @NotNull
    public final MutableLiveData<ArrayList<String>> getInvitees() {
        return invitees;
    }

    @NotNull
    public final MutableLiveData<Boolean> getCreationSuccess() {
        return creationSuccess;
    }

    @NotNull
    public final MutableLiveData<Boolean> getTopicUpdated() {
        return topicUpdated;
    }

    @NotNull
    public final MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    @NotNull
    public final MutableLiveData<String> getErrorMessage() {
        return errorMessage;
    }

    @NotNull
    public final MutableLiveData<Boolean> getEncrypted() {
        return encrypted;
    }

    @NotNull
    public final RoomCreationContent getCreateParams() {
        return createParams;
    }

    public final boolean isSecurityChatDisabled() {
        // True only when the client options hold a settings object and the chat options have the
        // security-chat-disable flag set.
        return FinoChatClient.getInstance().getOptions().getSettings() != null && ServiceLocator.getInstance().getOptions().chat.isSecurityChatDisable;
    }

    /**
     * Check has e2e white list or not
     */
    public final void checkE2eWhiteList() {
        AccountApi accountApiService = AccountApiFactory.getAccountApi();

        String myUserId = ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId();
        String myId = ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId();

        // The current session's user id is passed as both arguments. A failed request sets
        // encrypted to false, so observers always receive a value.
        RxExtensionsKt.observableIoMain(accountApiService.getOrgProfile(myUserId, myId)).subscribe(new Consumer<ProfileResp>() {
            @Override
            public final void accept(ProfileResp profile) {
                encrypted.setValue(profile.encryptFlag);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                AppLogger.logger.logVerbose("RoomCreateViewModel", "isInE2eWhiteList : " + it.getLocalizedMessage());
                encrypted.setValue(false);
            }
        });
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

}
