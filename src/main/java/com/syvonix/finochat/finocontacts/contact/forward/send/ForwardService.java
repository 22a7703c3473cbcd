/*
 * Forwards one chosen message model to a list of rooms and can follow it with an extra text body.
 * send() picks a branch from the model's runtime type, and each branch turns the model into a
 * Message and hands it to sendMessageToRoom. When the license feature reports netdisk and the
 * message is a MediaMessage, the branch first asks the netdisk service, through RxJava on the io
 * scheduler, for a copied file id, rewrites the event and only then sends it. The batch and
 * combine branches run on a new Thread. The lazily resolved data handler, user id and Gson are
 * shared by all branches, and a branch that gets as far as dispatching then calls sendBodyToRooms.
 */
package com.syvonix.finochat.finocontacts.contact.forward.send;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.SparseIntArray;

import com.syvonix.finochat.api.NetdiskApiFactory;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochat.model.forward.BaseForwardModel;
import com.syvonix.finochat.model.forward.ForwardBatch;
import com.syvonix.finochat.model.forward.ForwardCombine;
import com.syvonix.finochat.model.forward.ForwardContent;
import com.syvonix.finochat.model.forward.ForwardEventId;
import com.syvonix.finochat.model.forward.ForwardText;
import com.syvonix.finochat.model.forward.ForwardUrl;
import com.syvonix.finochat.model.space.CombineForwardNetdiskSuccResp;
import com.syvonix.finochat.model.space.ForwardMultiReq;
import com.syvonix.finochat.model.space.ForwardMultiRsp;
import com.syvonix.finochat.model.space.PublicFile;
import com.syvonix.finochat.model.space.SecurityWallBody;
import com.syvonix.finochat.repository.matrix.MessageFlagsKt;
import com.syvonix.finochat.repository.message.MessageSender;
import com.syvonix.finochat.repository.netdisk.NetdiskRepository;
import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.finochat.sdkcore.model.FinoFeature;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.CombineForwardMessage;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.rest.model.message.UrlInfo;
import org.gallarel.androidsdk.rest.model.message.UrlMessage;
import org.gallarel.androidsdk.util.JsonUtils;
import org.gallarel.androidsdk.util.Log;

/**
 * Holds one forward request: the source model, the target room summaries and an optional extra
 * body, all fixed by the constructor and read by send() and the branches it calls.
 */
public final class ForwardService {

    /**
     * Resolved from the current session on first access and then kept for the life of this
     * instance, so a session that changes afterwards is not seen here; getRoom and getStore
     * lookups all go through this one handler.
     */
    private final Lazy<MXDataHandler> dataHandler$delegate = LazyKt.lazy(new Function0<MXDataHandler>() {
        @Override
        public final MXDataHandler invoke() {
            ServiceLocator serviceFactory = ServiceLocator.getInstance();
            ISessionManager sessionManager = serviceFactory.getSessionManager();
            MXSession currentSession = sessionManager.getCurrentSession();
            return currentSession.getDataHandler();
        }
    });
    /**
     * Resolved once like the data handler and used as the sender of every Event this class builds,
     * whether it is sent directly or first rewritten by a netdisk callback.
     */
    private final Lazy<String> myUserId$delegate = LazyKt.lazy(new Function0<String>() {
        @Override
        public final String invoke() {
            ServiceLocator serviceFactory = ServiceLocator.getInstance();
            ISessionManager sessionManager = serviceFactory.getSessionManager();
            MXSession currentSession = sessionManager.getCurrentSession();
            return currentSession.getMyUserId();
        }
    });
    /**
     * Used only to serialize event content into the request built by buildForwardRequest; every
     * other JSON parse here goes through ChatHelper.getGson().
     */
    private final Lazy<Gson> mGson$delegate = LazyKt.lazy(new Function0<Gson>() {
        @Override
        public final Gson invoke() {
            return new GsonBuilder().create();
        }
    });
    private final Activity activity;
    private final BaseForwardModel forwardModel;
    /**
     * Target rooms for the forward. sendBodyToRooms also reads this field directly instead of the
     * list argument the branches receive.
     */
    private final ArrayList<RoomSummary> summaries;
    private final String body;

    /**
     * A null activity turns off every toast, including the error toasts posted from background
     * callbacks.
     */
    public ForwardService(@Nullable Activity activity, @Nullable BaseForwardModel forwardModel, @NotNull ArrayList<RoomSummary> summaries, @Nullable String body) {
        this.activity = activity;
        this.forwardModel = forwardModel;
        this.summaries = summaries;
        this.body = body;
    }

    /**
     * The instanceof chain is checked in order, and a null or unrecognised model falls through to
     * the early return with no toast. For any recognised type the success toast is shown as soon
     * as the branch returns, while batch, combine and netdisk work runs asynchronously and may
     * still be in progress.
     */
    public final void send() {
        BaseForwardModel baseForwardModel = this.forwardModel;
        if (baseForwardModel instanceof ForwardContent) {
            forwardContent((ForwardContent) this.forwardModel, this.summaries);
        } else if (baseForwardModel instanceof ForwardText) {
            forwardText((ForwardText) this.forwardModel, this.summaries);
        } else if (baseForwardModel instanceof ForwardUrl) {
            forwardUrl((ForwardUrl) this.forwardModel, this.summaries);
        } else if (baseForwardModel instanceof ForwardEventId) {
            forwardEventId((ForwardEventId) this.forwardModel, this.summaries);
        } else if (baseForwardModel instanceof ForwardBatch) {
            forwardBatch((ForwardBatch) this.forwardModel, this.summaries);
        } else if (baseForwardModel instanceof ForwardCombine) {
            forwardCombine((ForwardCombine) this.forwardModel, this.summaries);
        } else {
            return;
        }
        Activity activity = this.activity;
        if (activity != null) {
            ToastsKt.toast(activity, "消息已送出");
        }
    }

    private final Message createTextMessage(String text) {
        // Null or text failing the StringsKt.isBlank check gives null, so the caller sends nothing.
        if (text == null || StringsKt.isBlank(text)) {
            return null;
        }
        Message message = new Message();
        message.msgtype = "m.text";
        message.body = text;
        return message;
    }

    /**
     * Reads the event from the data handler's store by event id and room id, then converts its
     * content. The Message subtype that JsonUtils.toMessage builds decides whether forwardEventId
     * takes the media path or the plain path.
     */
    private final Message loadEventMessage(String eventId, String roomId) {
        MXDataHandler dataHandler = getDataHandler();
        return JsonUtils.toMessage(dataHandler.getStore().getEvent(eventId, roomId).getContent());
    }

    /**
     * The message's body holds the plain url and its info holds the structured UrlInfo, so the
     * title, description, domain, image and source travel only inside info.
     */
    private final UrlMessage createUrlMessage(ForwardUrl forwardUrl) {
        if (forwardUrl == null) {
            return null;
        }
        UrlInfo urlInfo = new UrlInfo();
        urlInfo.title = forwardUrl.getTitle();
        urlInfo.description = forwardUrl.getDescription();
        urlInfo.domain = forwardUrl.getDomain();
        urlInfo.url = forwardUrl.getUrl();
        urlInfo.image = forwardUrl.getImageUrl();
        urlInfo.source = forwardUrl.getSource();
        UrlMessage urlMessage = new UrlMessage();
        urlMessage.msgtype = "m.url";
        urlMessage.body = forwardUrl.getUrl();
        urlMessage.info = urlInfo;
        return urlMessage;
    }

    /**
     * No license or netdisk check happens here. A null model gives a null message that
     * sendMessageToRoom skips, and a null list sends only the extra body.
     */
    private final void forwardUrl(ForwardUrl forwardUrl, List<? extends RoomSummary> list) {
        Message createUrlMessage = createUrlMessage(forwardUrl);
        if (list != null) {
            for (RoomSummary it : list) {
                sendMessageToRoom(createUrlMessage, it.getRoomId());
            }
        }
        sendBodyToRooms();
    }

    /**
     * A room id the data handler does not know is dropped silently. The session is looked up again
     * from ServiceLocator for each call, and the event is sent as given, including any content
     * rewritten by a netdisk callback.
     */
    private final void sendToRoom(String roomId, Event event) {
        Room room = getDataHandler().getRoom(roomId);
        if (room != null) {
            ServiceLocator serviceFactory = ServiceLocator.getInstance();
            ISessionManager sessionManager = serviceFactory.getSessionManager();
            MXSession currentSession = sessionManager.getCurrentSession();
            new MessageSender(currentSession, room).sendEvent(event, null);
        }
    }

    @SuppressLint({"CheckResult"})
    private final void forwardFileToNetDisk(final Event event, final Message message, String fromRoomId, final String dstRoomId) {
        Single<ForwardMultiReq> requestSingle = buildForwardRequest(event, message, fromRoomId, dstRoomId);
        if (requestSingle != null) {
            // The request is built on an io thread, and with no observeOn the consumers run there
            // too, which is why the error path has to post its toast back with runOnUiThread.
            Single<ForwardMultiReq> scheduledSingle = requestSingle.subscribeOn(Schedulers.io());
            if (scheduledSingle != null) {
                scheduledSingle.subscribe(new Consumer<ForwardMultiReq>() {
                    @Override
                    public final void accept(ForwardMultiReq request) {
                        forwardMultiToNetDisk(event, message, request, dstRoomId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(final Throwable th) {
                        Log.e("ForwardService", "sendFilesMessage", th);
                        Activity activity = ForwardService.this.activity;
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    ToastsKt.toast(ForwardService.this.activity, "发送失败");
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    @SuppressLint({"CheckResult"})
    private final void forwardMultiToNetDisk(Event event, Message message, ForwardMultiReq forwardMultiReq, String dstRoomId) {
        // Both consumers run on an io thread. Success sends the event only after its content has
        // been rewritten, and failure logs, shows an error toast and sends nothing for this room.
        NetdiskRepository.forwardMulti(forwardMultiReq).subscribeOn(Schedulers.io()).subscribe(new Consumer<ForwardMultiRsp>() {
            @Override
            public final void accept(ForwardMultiRsp forwardMultiRsp) {
                ArrayList<String> component1 = forwardMultiRsp.component1();
                ArrayList<String> component2 = forwardMultiRsp.component2();
                if (message instanceof MediaMessage) {
                    // Every caller here passes a MediaMessage, so the inner check holds. A
                    // response with an empty first list sends nothing.
                    if (!component1.isEmpty()) {
                        if (forwardMultiReq.getSecurityWall() != null) {
                            // Flag value 2 is added only when the request carried a security wall,
                            // which is non-null exactly when buildForwardRequest found one for the
                            // source url.
                            MessageFlagsKt.addFlag(message, 2);
                        }
                        ((MediaMessage) message).setUrl(null, component2.get(0));
                        // Must come after setUrl and addFlag: sendToRoom sends the Event, not the
                        // message object, so without re-serializing the event would still carry
                        // the source url.
                        event.updateContent(JsonUtils.toJson(message));
                        sendToRoom(dstRoomId, event);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(final Throwable th) {
                Log.e("ForwardService", "forwardToNetDisk", th);
                final Activity activity = ForwardService.this.activity;
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            ToastsKt.toast(activity, "转发错误");
                        }
                    });
                }
            }
        });
    }

    @SuppressLint({"CheckResult"})
    private final void sendCombineToRooms(final List<? extends RoomSummary> list, final CombineForwardMessage combineForwardMessage) {
        final ArrayList<Event> events = combineForwardMessage.events;
        final ArrayList<Message> rawMessages = new ArrayList<>();
        // position among the media messages -> position in events
        final SparseIntArray eventIndexes = new SparseIntArray();
        final ArrayList<String> sourceNetdiskIds = new ArrayList<>();
        int index = 0;
        // index counts every event, media or not, so the values stored in eventIndexes are
        // positions in events.
        for (Event event : events) {
            Message message = JsonUtils.toMessage(event.content);
            if (message instanceof MediaMessage) {
                rawMessages.add(message);
                sourceNetdiskIds.add(((MediaMessage) message).getUrl());
                // The key is the number of media entries added so far, so this appends. For events
                // [text, image, text, file] the result is rawMessages [image, file] and
                // eventIndexes {0 to 1, 1 to 3}.
                eventIndexes.put(eventIndexes.size(), index);
            }
            index++;
        }
        // With no media inside, there is nothing to copy, so the combined message goes out
        // directly and the netdisk call is skipped.
        if (rawMessages.isEmpty()) {
            for (RoomSummary it : list) {
                sendMessageToRoom(combineForwardMessage, it.getRoomId());
            }
            sendBodyToRooms();
            return;
        }
        // Source ids are sent in the same order as rawMessages, and the loop below pairs the i-th
        // returned id with the i-th media message.
        NetdiskRepository.instance.combineForward(sourceNetdiskIds).subscribeOn(Schedulers.io()).subscribe(new Consumer<CombineForwardNetdiskSuccResp>() {
            @Override
            public final void accept(CombineForwardNetdiskSuccResp combineForwardNetdiskSuccResp) {
                int index = 0;
                for (String newNetdiskId : combineForwardNetdiskSuccResp.getNewNetdiskIDs()) {
                    // The response must hold no more ids than there were media messages, or
                    // rawMessages.get(index) throws inside the consumer.
                    MediaMessage mediaMessage = (MediaMessage) rawMessages.get(index);
                    mediaMessage.setUrl(null, newNetdiskId);
                    JsonObject json = JsonUtils.toJson(mediaMessage);
                    // The media position maps back to the event position: with the example above,
                    // new ids [a, b] put a into events[1] and b into events[3].
                    events.get(eventIndexes.get(index)).updateContent(json);
                    index++;
                }
                // Runs on the io thread after all patches are done, so every room receives the
                // same rewritten combined message.
                for (RoomSummary it : list) {
                    sendMessageToRoom(combineForwardMessage, it.getRoomId());
                }
                sendBodyToRooms();
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(final Throwable th) {
                Log.e("ForwardService", "combineForwardNetdisk", th);
                Activity activity = ForwardService.this.activity;
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            ToastsKt.toast(ForwardService.this.activity, "发送失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Inputs are checked in order: blank content first, then a null list, then an empty list. Each
     * failure shows its own toast when an activity exists and returns without sending the extra
     * body.
     */
    private final void forwardContent(ForwardContent forwardContent, List<? extends RoomSummary> list) {
        String content = forwardContent.getContent();
        if (content == null || StringsKt.isBlank(content)) {
            Activity activity = this.activity;
            if (activity != null) {
                ToastsKt.toast(activity, "不能发送空消息体");
                return;
            }
            return;
        } else if (list == null) {
            Activity activity = this.activity;
            if (activity != null) {
                ToastsKt.toast(activity, "无效房间列表");
                return;
            }
            return;
        } else if (!list.isEmpty()) {
            // Decoded once and shared by every room. In the netdisk path only MediaMessage
            // instances go through forwardFileToNetDisk, and everything else goes straight out.
            Message message = JsonUtils.toMessage(parseContentJson(forwardContent.getContent()));
            IFinoLicenseService finoLicenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
            FinoFeature feature = finoLicenseService.getFeature();
            // The license feature is read once per call, so one forward never mixes the netdisk
            // path and the direct path.
            if (feature.isNetDisk()) {
                for (RoomSummary it : list) {
                    String roomId = it.getRoomId();
                    if (!(message instanceof MediaMessage)) {
                        sendMessageToRoom(message, roomId);
                    } else {
                        // forwardContent's own room id is passed as the source room, and the Event
                        // built here is sent later by forwardMultiToNetDisk with its content
                        // rewritten.
                        forwardFileToNetDisk(new Event(message, getMyUserId(), roomId), message, forwardContent.getRoomId(), roomId);
                    }
                }
            } else {
                for (RoomSummary it2 : list) {
                    sendMessageToRoom(message, it2.getRoomId());
                }
            }
            sendBodyToRooms();
            return;
        } else {
            Activity activity = this.activity;
            if (activity != null) {
                ToastsKt.toast(activity, "请选择房间");
                return;
            }
            return;
        }
    }

    /**
     * All work runs on a new Thread, so the caller returns at once. For each room the messages go
     * out in list order, and a null list sends only the extra body. Media messages in the netdisk
     * path finish later on io threads, so their order relative to plain messages is not fixed.
     */
    private final void forwardBatch(final ForwardBatch forwardBatch, final List<? extends RoomSummary> list) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                String fromRoomId = forwardBatch.getFromRoomId();
                Iterable<String> eventContent = forwardBatch.getEventContent();
                // collectionSizeOrDefault gives the size when eventContent is a Collection and 10
                // otherwise, which only sets the starting capacity.
                Collection<Message> parsedMessages = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(eventContent, 10));
                for (String content : eventContent) {
                    // Unlike forwardContent, no content member is unwrapped here: each string is
                    // parsed as it is and handed to JsonUtils.toMessage.
                    parsedMessages.add(JsonUtils.toMessage(ChatHelper.getGson().fromJson(content, JsonElement.class)));
                }
                List<Message> messages = CollectionsKt.toList(parsedMessages);
                IFinoLicenseService finoLicenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
                FinoFeature feature = finoLicenseService.getFeature();
                if (feature.isNetDisk()) {
                    if (list != null) {
                        for (RoomSummary next : list) {
                            String roomId = next.getRoomId();
                            for (Message message : messages) {
                                if (!(message instanceof MediaMessage)) {
                                    sendMessageToRoom(message, roomId);
                                } else {
                                    ForwardService forwardService = ForwardService.this;
                                    String myUserId = forwardService.getMyUserId();
                                    forwardService.forwardFileToNetDisk(new Event(message, myUserId, roomId), message, fromRoomId, roomId);
                                }
                            }
                        }
                    }
                } else {
                    if (list != null) {
                        for (RoomSummary next2 : list) {
                            String roomId2 = next2.getRoomId();
                            for (Message message : messages) {
                                sendMessageToRoom(message, roomId2);
                            }
                        }
                    }
                }
                sendBodyToRooms();
            }
        }).start();
    }

    /**
     * A null or empty room list returns before the thread starts, so not even the extra body is
     * sent.
     */
    private final void forwardCombine(final ForwardCombine forwardCombine, final List<? extends RoomSummary> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // The whole combined message, with its inner events list, is parsed from a single
                // JSON string. In the netdisk path, sending and the extra body are then left
                // entirely to sendCombineToRooms.
                final CombineForwardMessage combineForwardMessage = ChatHelper.getGson().fromJson(forwardCombine.getEventContent(), CombineForwardMessage.class);
                IFinoLicenseService finoLicenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
                FinoFeature feature = finoLicenseService.getFeature();
                if (feature.isNetDisk()) {
                    sendCombineToRooms(list, combineForwardMessage);
                    return;
                }
                for (RoomSummary summary : list) {
                    sendMessageToRoom(combineForwardMessage, summary.getRoomId());
                }
                sendBodyToRooms();
            }
        }).start();
    }

    /**
     * A null message from the store ends the call with no sends and no extra body; otherwise it
     * follows the same media and plain split as forwardContent.
     */
    private final void forwardEventId(ForwardEventId forwardEventId, List<? extends RoomSummary> list) {
        Message loadEventMessage = loadEventMessage(forwardEventId.getEventId(), forwardEventId.getFromRoomId());
        if (loadEventMessage != null) {
            IFinoLicenseService finoLicenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
            FinoFeature feature = finoLicenseService.getFeature();
            if (feature.isNetDisk()) {
                if (list != null) {
                    for (RoomSummary it : list) {
                        String roomId = it.getRoomId();
                        if (!(loadEventMessage instanceof MediaMessage)) {
                            sendMessageToRoom(loadEventMessage, roomId);
                        } else {
                            forwardFileToNetDisk(new Event(loadEventMessage, getMyUserId(), roomId), loadEventMessage, forwardEventId.getFromRoomId(), roomId);
                        }
                    }
                }
            } else if (list != null) {
                for (RoomSummary it2 : list) {
                    sendMessageToRoom(loadEventMessage, it2.getRoomId());
                }
            }
            sendBodyToRooms();
        }
    }

    /**
     * Goes through MessageSender.sendText with the model's signals instead of through
     * sendMessageToRoom, so no blank-text check happens here. Rooms without a session, data
     * handler or known room are skipped one by one.
     */
    private final void forwardText(ForwardText forwardText, List<? extends RoomSummary> list) {
        if (list != null) {
            for (RoomSummary it : list) {
                ServiceLocator serviceFactory = ServiceLocator.getInstance();
                ISessionManager sessionManager = serviceFactory.getSessionManager();
                MXSession currentSession = sessionManager.getCurrentSession();
                if (currentSession != null) {
                    MXDataHandler dataHandler = currentSession.getDataHandler();
                    if (dataHandler != null) {
                        Room room = dataHandler.getRoom(it.getRoomId());
                        if (room != null) {
                            new MessageSender(currentSession, room).sendText(forwardText.getText(), null, null, forwardText.getSignals(), null);
                        }
                    }
                }
            }
        }
        sendBodyToRooms();
    }

    // Accepts either a whole event (with a "content" object) or the bare content.
    private final JsonObject parseContentJson(String content) {
        // Example: {"content":{"msgtype":"m.text"}} returns the inner object, while
        // {"msgtype":"m.text"} is returned as it is. A content member that is not an object makes
        // getAsJsonObject throw.
        JsonObject msgContent = ChatHelper.getGson().fromJson(content, JsonObject.class);
        if (msgContent.has("content")) {
            JsonElement element = msgContent.get("content");
            msgContent = element.getAsJsonObject();
        }
        return msgContent;
    }

    // Media messages also carry the source file's security wall and public flag.
    private final Single<ForwardMultiReq> buildForwardRequest(final Event event, final Message message, final String fromRoomId, final String dstRoomId) {
        // A non-media message needs no netdisk lookup, so the request is ready at once, with a
        // null url and both boolean flags false.
        if (!(message instanceof MediaMessage)) {
            return Single.just(new ForwardMultiReq(ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId(), message.msgtype, getGson().toJson(event.getContent()), null, ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId(), fromRoomId, null, false, false, CollectionsKt.arrayListOf(new String[]{dstRoomId}), new ArrayList<String>(), null));
        }
        // The media url keys two separate netdisk lookups, the security wall and the public-file
        // state, which the zip below combines.
        final String url = ((MediaMessage) message).getUrl();
        Single<SecurityWallBody> securityWallSingle = NetdiskApiFactory.getNetdiskApi().getSecurityWall(url);
        Single<PublicFile> publicFileSingle = NetdiskApiFactory.getNetdiskApi().getPublicFile(url);
        final BiFunction<SecurityWallBody, PublicFile, ForwardMultiReq> requestBuilder = new BiFunction<SecurityWallBody, PublicFile, ForwardMultiReq>() {
            @Override
            public ForwardMultiReq apply(SecurityWallBody securityWallBody, PublicFile publicFile) {
                return buildRequest(securityWallBody, publicFile);
            }

            @NotNull
            public final ForwardMultiReq buildRequest(@NotNull SecurityWallBody securityWallBody, @NotNull PublicFile publicFile) {
                // The security wall flag is true exactly when the body holds a non-null wall, and
                // that wall object is also passed as the last argument.
                return new ForwardMultiReq(ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId(), message.msgtype, getGson().toJson(event.getContent()), url, ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId(), fromRoomId, null, publicFile.getPublic(), securityWallBody.getSecurityWall() != null, CollectionsKt.arrayListOf(new String[]{dstRoomId}), new ArrayList<String>(), securityWallBody.getSecurityWall());
            }
        };
        // zipWith waits for both lookups. If either one fails, the whole Single fails and
        // forwardFileToNetDisk's error consumer shows the failure toast.
        return securityWallSingle.zipWith(publicFileSingle, requestBuilder);
    }

    /**
     * Skips a null message, a null room id, or one that fails the StringsKt.isBlank check. That is how a
     * null result from createUrlMessage or createTextMessage becomes a no-op.
     */
    private final void sendMessageToRoom(Message message, String roomId) {
        if (roomId != null && !StringsKt.isBlank(roomId) && message != null) {
            sendToRoom(roomId, new Event(message, getMyUserId(), roomId));
        }
    }

    private final MXDataHandler getDataHandler() {
        return this.dataHandler$delegate.getValue();
    }

    /**
     * The first call triggers the session lookup in the lazy delegate, and later calls return the
     * cached id.
     */
    private final String getMyUserId() {
        return this.myUserId$delegate.getValue();
    }

    private final Gson getGson() {
        return this.mGson$delegate.getValue();
    }

    /**
     * The extra body goes to this.summaries, not to the list passed to the branch. Nothing is sent
     * when body is null or fails the StringsKt.isBlank check. In the netdisk paths it can arrive before
     * the forwarded media, which is still uploading.
     */
    private final void sendBodyToRooms() {
        Message createTextMessage = createTextMessage(this.body);
        if (createTextMessage != null) {
            // Runs on whatever thread the calling branch is on: the caller's thread, a batch or
            // combine Thread, or an io thread after a netdisk combine response.
            for (RoomSummary it : this.summaries) {
                sendMessageToRoom(createTextMessage, it.getRoomId());
            }
        }
    }
}
