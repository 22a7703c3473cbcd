/*
 * Forwards one forward model to every room in the summaries list, then sends the optional body
 * text to those same rooms. The model can be content JSON, a text, a URL card, a stored event id
 * or a batch of JSON messages. send picks a path by model type; each path turns the model into a
 * Message and posts it through sendMessageToRoom, sendEventToRoom and MessageSender. When the
 * licence reports netdisk, media messages instead pass through buildForwardRequest and
 * forwardToNetDisk, which copy the file before posting. Batch and netdisk work run on other
 * threads, so sends can finish after send returns.
 */
package com.syvonix.finochat.netdisk.forward;

import android.app.Activity;
import android.content.Context;

import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochat.api.NetdiskApiFactory;
import com.syvonix.finochat.model.forward.BaseForwardModel;
import com.syvonix.finochat.model.forward.ForwardBatch;
import com.syvonix.finochat.model.forward.ForwardContent;
import com.syvonix.finochat.model.forward.ForwardEventId;
import com.syvonix.finochat.model.forward.ForwardText;
import com.syvonix.finochat.model.forward.ForwardUrl;
import com.syvonix.finochat.model.space.ForwardMultiReq;
import com.syvonix.finochat.model.space.ForwardMultiRsp;
import com.syvonix.finochat.model.space.PublicFile;
import com.syvonix.finochat.model.space.SecurityWall;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.RoomSummary;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.rest.model.message.UrlInfo;
import org.gallarel.androidsdk.rest.model.message.UrlMessage;
import org.gallarel.androidsdk.util.JsonUtils;
import org.gallarel.androidsdk.util.Log;

public final class ForwardService {
    /**
     * Property metadata for the three lazy delegates, indexed 0 dataHandler, 1 myUserId, 2 mGson
     * to match the getters. The getters read it but take their value only from the Lazy.
     */
    static final /* synthetic */ KProperty[] delegates;
    public static final Companion companion;
    private final Activity activity;
    private final BaseForwardModel forwardModel;
    /**
     * Each lazy is created in the constructor but evaluated on first read through its getter, so
     * building the service needs no session. Reading one with no current session throws
     * NullPointerException from its factory.
     */
    private final Lazy dataHandler$delegate;
    private final Lazy mGson$delegate;
    private final Lazy myUserId$delegate;
    /**
     * Destination rooms for both the forwarded content and the body text. send passes this same
     * list as rooms to every forward path, and sendBodyToSummaries reads it directly.
     */
    private final ArrayList<RoomSummary> summaries;
    /**
     * Optional text sent after the forward; null or whitespace-only means no follow-up message.
     */
    private final String body;

    /**
     * A null activity is allowed and only turns off the toasts. A null forwardModel makes send do
     * nothing.
     */
    public ForwardService(@Nullable Activity activity, @Nullable BaseForwardModel forwardModel, @NotNull ArrayList<RoomSummary> summaries, @Nullable String body) {
        Intrinsics.checkParameterIsNotNull(summaries, "summaries");
        
        this.activity = activity;
        this.forwardModel = forwardModel;
        this.summaries = summaries;
        this.body = body;
        this.dataHandler$delegate = LazyKt.lazy((Function0)DataHandlerFactory.INSTANCE);
        this.myUserId$delegate = LazyKt.lazy((Function0)UserIdFactory.INSTANCE);
        this.mGson$delegate = LazyKt.lazy((Function0)GsonFactory.INSTANCE);
    }

    /**
     * Returns the cached data handler. The session it came from is fixed at first read, so this
     * instance does not see a later session change.
     */
    private final MXDataHandler getDataHandler() {
        Lazy lazy = this.dataHandler$delegate;
        KProperty property = delegates[0];
        return (MXDataHandler)lazy.getValue();
    }

    private final String getMyUserId() {
        Lazy lazy = this.myUserId$delegate;
        KProperty property = delegates[1];
        return (String)lazy.getValue();
    }

    private final Gson getMGson() {
        Lazy lazy = this.mGson$delegate;
        KProperty property = delegates[2];
        return (Gson)lazy.getValue();
    }

    /**
     * Returns null for null or blank text; for example "  " gives null, and sendBodyToSummaries
     * then sends nothing. Otherwise it returns an m.text message whose body is the text unchanged,
     * surrounding spaces included.
     */
    private final Message createTextMessage(@Nullable String text) {
        Message message = null;
        CharSequence sequence = text;
        boolean blank;
        if(text != null && !StringsKt.isBlank(sequence)) {
            blank = false;
        } else {
            blank = true;
        }

        if(!blank) {
            message = new Message();
            message.msgtype = "m.text";
            message.body = text;
        }

        return message;
    }

    /**
     * The event is read from the local store only, so an event not cached for that room yields a
     * null message.
     */
    private final Message loadMessage(String eventId, String roomId) {
        MXDataHandler dataHandler = this.getDataHandler();
        Intrinsics.checkExpressionValueIsNotNull(dataHandler, "dataHandler");
        Event event = dataHandler.getStore().getEvent(eventId, roomId);
        return event == null ? null : JsonUtils.toMessage(event.getContent());
    }

    /**
     * Builds an m.url message whose body is the link and whose info copies title, description,
     * domain, URL, image URL and source. A null model gives null, which sendMessageToRoom drops,
     * so forwardUrl then sends only the body.
     */
    private final UrlMessage toUrlMessage(ForwardUrl url) {
        if(url == null) {
            return null;
        } else {
            UrlInfo info = new UrlInfo();
            info.title = url.getTitle();
            info.description = url.getDescription();
            info.domain = url.getDomain();
            info.url = url.getUrl();
            info.image = url.getImageUrl();
            info.source = url.getSource();
            UrlMessage message = new UrlMessage();
            message.msgtype = "m.url";
            message.body = url.getUrl();
            message.info = info;
            return message;
        }
    }

    /**
     * Works on a new thread, so send returns and shows its toast before any message goes out. Each
     * JSON string becomes a Message through ChatHelper's Gson. Rooms form the outer loop and
     * messages the inner one: with rooms A, B and messages m1, m2 the order is A:m1, A:m2, B:m1,
     * B:m2. Netdisk media sends still finish later on their own.
     */
    private final void forwardBatch(final ForwardBatch batch, final List<? extends RoomSummary> rooms) {
        new Thread((Runnable)(new Runnable() {
            public final void run() {
                String fromRoomId = batch.getFromRoomId();
                Iterable<String> eventContent = (Iterable<String>)batch.getEventContent();
                // collectionSizeOrDefault uses the size when the content is a Collection and 10
                // otherwise; it only sets the initial capacity.
                Collection<Message> collection = (Collection<Message>)(new ArrayList<Message>(CollectionsKt.collectionSizeOrDefault(eventContent, 10)));
                Iterator<String> contentIterator = eventContent.iterator();

                while(contentIterator.hasNext()) {
                    String json = contentIterator.next();
                    Message parsed = JsonUtils.toMessage(ChatHelper.getGson().fromJson(json, JsonElement.class));
                    collection.add(parsed);
                }

                List<Message> messages = CollectionsKt.toMutableList(collection);
                IFinoLicenseService licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
                Intrinsics.checkExpressionValueIsNotNull(licenseService, "FinoChatSDKCoreClient.ge\u2026ce().finoLicenseService()");
                FinoFeature feature = licenseService.getFeature();
                Intrinsics.checkExpressionValueIsNotNull(feature, "FinoChatSDKCoreClient.ge\u2026oLicenseService().feature");
                // With netdisk on, media messages go through sendFilesMessage with the batch's
                // source room. Every other message, and every message when netdisk is off, is
                // posted directly.
                if(feature.isNetDisk()) {
                    List<? extends RoomSummary> targetRooms = rooms;
                    if(targetRooms != null) {
                        Iterator<? extends RoomSummary> roomIterator = targetRooms.iterator();

                        while(roomIterator.hasNext()) {
                            RoomSummary summary = roomIterator.next();
                            String roomId = summary.getRoomId();
                            Iterator<Message> messageIterator = messages.iterator();

                            while(messageIterator.hasNext()) {
                                Message message = messageIterator.next();
                                if(message instanceof MediaMessage) {
                                    // A fresh Event per room is needed because forwardToNetDisk
                                    // rewrites the event's content for its own destination before
                                    // sending it.
                                    Event event = new Event(message, ForwardService.this.getMyUserId(), roomId);
                                    ForwardService service = ForwardService.this;
                                    Intrinsics.checkExpressionValueIsNotNull(roomId, "dstRoomId");
                                    service.sendFilesMessage(event, message, fromRoomId, roomId);
                                } else {
                                    ForwardService.this.sendMessageToRoom(message, roomId);
                                }
                            }
                        }
                    }
                } else {
                    List<? extends RoomSummary> targetRooms = rooms;
                    if(targetRooms != null) {
                        Iterator<? extends RoomSummary> roomIterator = targetRooms.iterator();

                        while(roomIterator.hasNext()) {
                            RoomSummary summary = roomIterator.next();
                            String roomId = summary.getRoomId();
                            Iterator<Message> messageIterator = messages.iterator();

                            while(messageIterator.hasNext()) {
                                Message message = messageIterator.next();
                                ForwardService.this.sendMessageToRoom(message, roomId);
                            }
                        }
                    }
                }

                // The body follows on this worker thread once all direct sends are issued. Netdisk
                // media sends are asynchronous, so the body can reach a room before the forwarded
                // file.
                ForwardService.this.sendBodyToSummaries();
            }
        })).start();
    }

    /**
     * Checks run in this order: blank content, then a null room list, then an empty one. Each
     * failure shows its own toast when an activity exists and otherwise returns silently; nothing
     * is sent, not even the body. The empty-list case toasts and returns itself, while the first
     * two fall through to the toast at the end.
     */
    private final void forwardContent(ForwardContent content, List<? extends RoomSummary> rooms) {
        String toastText = null;
        CharSequence contentText = content.getContent();
        boolean blank;
        if(contentText != null && !StringsKt.isBlank(contentText)) {
            blank = false;
        } else {
            blank = true;
        }

        Context context;
        if(blank) {
            Activity activity = this.activity;
            if(activity == null) {
                return;
            }

            context = (Context)activity;
            toastText = "不能发送空消息体";
        } else if(rooms == null) {
            Activity activity = this.activity;
            if(activity == null) {
                return;
            }

            context = (Context)activity;
            toastText = "无效房间列表";
        } else {
            if(rooms.isEmpty()) {
                Activity activity = this.activity;
                if(activity == null) {
                    return;
                }

                context = (Context)activity;
                toastText = "请选择房间";
                ToastsKt.toast(context, (CharSequence)toastText);
                return;
            }

            // Non-null here, since the blank check above already handled null content.
            String json = content.getContent();
            if (json == null) {
                Intrinsics.throwNpe();
            }

            // parseContent unwraps a top-level "content" object if present, so
            // {"content":{"msgtype":"m.text","body":"hi"}} and the inner object alone give the
            // same Message. This one Message instance is reused for every room.
            Message message = JsonUtils.toMessage((JsonElement)this.parseContent(json));
            Intrinsics.checkExpressionValueIsNotNull(message, "JsonUtils.toMessage(content)");
            IFinoLicenseService licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
            Intrinsics.checkExpressionValueIsNotNull(licenseService, "FinoChatSDKCoreClient.ge\u2026ce().finoLicenseService()");
            FinoFeature feature = licenseService.getFeature();
            Intrinsics.checkExpressionValueIsNotNull(feature, "FinoChatSDKCoreClient.ge\u2026oLicenseService().feature");
            // Netdisk media forwards take their source room from the content model's room id.
            if(feature.isNetDisk()) {
                Iterator<? extends RoomSummary> roomIterator = rooms.iterator();

                while(roomIterator.hasNext()) {
                    RoomSummary summary = roomIterator.next();
                    String roomId = summary.getRoomId();
                    if(message instanceof MediaMessage) {
                        Event event = new Event(message, this.getMyUserId(), roomId);
                        String fromRoomId = content.getRoomId();
                        Intrinsics.checkExpressionValueIsNotNull(roomId, "dstRoomId");
                        this.sendFilesMessage(event, message, fromRoomId, roomId);
                    } else {
                        this.sendMessageToRoom(message, roomId);
                    }
                }
            } else {
                Iterator<? extends RoomSummary> roomIterator = rooms.iterator();

                while(roomIterator.hasNext()) {
                    RoomSummary summary = roomIterator.next();
                    this.sendMessageToRoom(message, summary.getRoomId());
                }
            }

            // Reached only after the message went to every room: direct sends are issued and
            // netdisk sends have started.
            this.sendBodyToSummaries();
            return;
        }

        ToastsKt.toast(context, (CharSequence)toastText);
    }

    /**
     * When the event cannot be loaded, nothing at all is sent, body included, though send still
     * shows its toast. A null room list skips the forwards but still sends the body.
     */
    private final void forwardEvent(ForwardEventId eventId, List<? extends RoomSummary> rooms) {
        Message message = this.loadMessage(eventId.getEventId(), eventId.getFromRoomId());
        if(message != null) {
            IFinoLicenseService licenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
            Intrinsics.checkExpressionValueIsNotNull(licenseService, "FinoChatSDKCoreClient.ge\u2026ce().finoLicenseService()");
            FinoFeature feature = licenseService.getFeature();
            Intrinsics.checkExpressionValueIsNotNull(feature, "FinoChatSDKCoreClient.ge\u2026oLicenseService().feature");
            if(feature.isNetDisk()) {
                if(rooms != null) {
                    Iterator<? extends RoomSummary> roomIterator = rooms.iterator();

                    while(roomIterator.hasNext()) {
                        RoomSummary summary = roomIterator.next();
                        String roomId = summary.getRoomId();
                        if(message instanceof MediaMessage) {
                            Event event = new Event(message, this.getMyUserId(), roomId);
                            String fromRoomId = eventId.getFromRoomId();
                            Intrinsics.checkExpressionValueIsNotNull(roomId, "dstRoomId");
                            this.sendFilesMessage(event, message, fromRoomId, roomId);
                        } else {
                            this.sendMessageToRoom(message, roomId);
                        }
                    }
                }
            } else if(rooms != null) {
                Iterator<? extends RoomSummary> roomIterator = rooms.iterator();

                while(roomIterator.hasNext()) {
                    RoomSummary summary = roomIterator.next();
                    this.sendMessageToRoom(message, summary.getRoomId());
                }
            }

            this.sendBodyToSummaries();
        }
    }

    /**
     * Sends the text and its signals through MessageSender for each room, looking up the current
     * session each time. A room is skipped silently when there is no session, no data handler, or
     * the room is not known locally. The body is sent even when rooms is null, and neither netdisk
     * nor the lazy data handler is used on this path.
     */
    private final void forwardText(ForwardText text, List<? extends RoomSummary> rooms) {
        if(rooms != null) {
            Iterator<? extends RoomSummary> roomIterator = rooms.iterator();

            while(roomIterator.hasNext()) {
                RoomSummary summary = roomIterator.next();
                ServiceLocator serviceFactory = ServiceLocator.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
                ISessionManager sessionManager = serviceFactory.getSessionManager();
                Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
                MXSession session = sessionManager.getCurrentSession();
                if(session != null) {
                    MXDataHandler dataHandler = session.getDataHandler();
                    if(dataHandler != null) {
                        Room room = dataHandler.getRoom(summary.getRoomId());
                        if(room != null) {
                            // Masks 4 and 22 let the sender's listener and the 2nd, 3rd and 5th text arguments take their defaults
                            new MessageSender(session, room).sendText(text.getText(), null, null, text.getSignals(), null);
                        }
                    }
                }
            }
        }

        this.sendBodyToSummaries();
    }

    /**
     * Every room gets the same UrlMessage instance; sendMessageToRoom wraps it in a new Event per
     * room.
     */
    private final void forwardUrl(ForwardUrl url, List<? extends RoomSummary> rooms) {
        UrlMessage message = this.toUrlMessage(url);
        if(rooms != null) {
            Iterator<? extends RoomSummary> roomIterator = rooms.iterator();

            while(roomIterator.hasNext()) {
                RoomSummary summary = roomIterator.next();
                String roomId = summary.getRoomId();
                this.sendMessageToRoom((Message)message, roomId);
            }
        }

        this.sendBodyToSummaries();
    }

    /**
     * Rooms unknown to the data handler are skipped without notice. The session is fetched again
     * here rather than taken from a field, and a missing one throws NullPointerException.
     */
    private final void sendEventToRoom(String roomId, Event event) {
        Room room = this.getDataHandler().getRoom(roomId);
        if(room != null) {
            ServiceLocator serviceFactory = ServiceLocator.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
            ISessionManager sessionManager = serviceFactory.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
            MXSession session = sessionManager.getCurrentSession();
            if (session == null) {
                Intrinsics.throwNpe();
            }

            // Masks 4 and 2 let the sender's listener and the event's second argument take their defaults
            new MessageSender(session, room).sendEvent(event, null);
        }
    }

    /**
     * Asks the netdisk service, on the io scheduler, to copy the file for the destination room. In
     * the response, the first list holds result ids and the second new URLs; only a media message
     * with at least one result id is sent. Failures are logged and, when an activity exists, shown
     * as a toast on the UI thread.
     */
    private final void forwardToNetDisk(final Event event, final Message message, final ForwardMultiReq request, final String roomId) {
        NetdiskRepository.forwardMulti(request).subscribeOn(Schedulers.io()).subscribe((Consumer)(new Consumer() {
            public final void accept(ForwardMultiRsp response) {
                ArrayList<String> resultIds = response.component1();
                ArrayList<String> newUrls = response.component2();
                if(message instanceof MediaMessage) {
                    if(resultIds.isEmpty()) {
                        return;
                    }

                    // The message is copied through a JSON round trip before its URL changes, so
                    // the Message the callers share across rooms keeps its source URL.
                    Message roomMessage = JsonUtils.toMessage((JsonElement)JsonUtils.toJson(message));
                    if(request.getSecurityWall() != null) {
                        // A security wall on the request adds flag 2 to the copy; without one, the
                        // flags stay as copied.
                        MessageFlagsKt.addFlag(roomMessage, 2);
                    }

                    ((MediaMessage)roomMessage).setUrl(null, newUrls.get(0));
                    // The first new URL replaces the source URL (newUrls [u1, u2] gives u1), and
                    // the event's content is then replaced with the rewritten copy. The send runs
                    // on the io thread that delivered the response.
                    event.updateContent((JsonElement)JsonUtils.toJson(roomMessage));
                    ForwardService.this.sendEventToRoom(roomId, event);
                }

            }

            @Override
            public void accept(Object value) {
                accept((ForwardMultiRsp)value);
            }
        }), (Consumer)(new Consumer() {
            public final void accept(Throwable error) {
                Log.e("ForwardService", "forwardToNetDisk", error);
                // Captured into a final local so the UI-thread runnable uses the same activity
                // that passed the null check.
                final Activity activity = ForwardService.this.activity;
                if(activity != null) {
                    activity.runOnUiThread((Runnable)(new Runnable() {
                        @Override
                        public final void run() {
                            ToastsKt.toast((Context)activity, (CharSequence)"转发错误");
                        }
                    }));
                }

            }

            @Override
            public void accept(Object value) {
                accept((Throwable)value);
            }
        }));
    }

    /**
     * Runs in two asynchronous stages: buildForwardRequest gathers what the netdisk service needs,
     * then forwardToNetDisk submits it for dstRoomId. If the first stage fails, for example a
     * security-wall or public-file lookup fails, the error is logged and toasted and the forward
     * for that room is dropped.
     */
    private final void sendFilesMessage(final Event event, final Message message, final String fromRoomId, final String dstRoomId) {
        Single<ForwardMultiReq> request = this.buildForwardRequest(event, message, fromRoomId, dstRoomId);
        if(request != null) {
            Single<ForwardMultiReq> scheduled = request.subscribeOn(Schedulers.io());
            if(scheduled != null) {
                scheduled.subscribe((Consumer)(new Consumer() {
                    public final void accept(ForwardMultiReq forwardRequest) {
                        ForwardService service = ForwardService.this;
                        Event sourceEvent = event;
                        Message sourceMessage = message;
                        Intrinsics.checkExpressionValueIsNotNull(forwardRequest, "request");
                        service.forwardToNetDisk(sourceEvent, sourceMessage, forwardRequest, dstRoomId);
                    }

                    @Override
                    public void accept(Object value) {
                        accept((ForwardMultiReq)value);
                    }
                }), (Consumer)(new Consumer() {
                    public final void accept(Throwable error) {
                        Log.e("ForwardService", "sendFilesMessage", error);
                        Activity activity = ForwardService.this.activity;
                        if(activity != null) {
                            activity.runOnUiThread((Runnable)(new Runnable() {
                                public final void run() {
                                    // Reads the activity field again; it is final, so it is the
                                    // same activity that passed the null check.
                                    ToastsKt.toast((Context)ForwardService.this.activity, (CharSequence)"发送失败");
                                }
                            }));
                        }

                    }

                    @Override
                    public void accept(Object value) {
                        accept((Throwable)value);
                    }
                }));
            }
        }

    }

    /**
     * Drops the send when roomId is null, empty or whitespace, or when message is null. Otherwise
     * it wraps the message in a new Event from the current user for that room.
     */
    private final void sendMessageToRoom(@Nullable Message message, String roomId) {
        CharSequence sequence = roomId;
        boolean blank;
        if(roomId != null && !StringsKt.isBlank(sequence)) {
            blank = false;
        } else {
            blank = true;
        }

        if(!blank && message != null) {
            Event event = new Event(message, this.getMyUserId(), roomId);
            this.sendEventToRoom(roomId, event);
        }

    }

    /**
     * Parses with ChatHelper's Gson. When the top-level object has a "content" key, that value is
     * returned instead; it must itself be a JSON object, or Gson's getAsJsonObject throws
     * IllegalStateException.
     */
    private final JsonObject parseContent(String json) {
        JsonObject msgContent = ChatHelper.getGson().fromJson(json, JsonObject.class);
        // Only labels the null check below with the expression that produced the object.
        String checkedExpression = "msgContent";
        if(msgContent.has("content")) {
            JsonElement element = msgContent.get("content");
            Intrinsics.checkExpressionValueIsNotNull(element, "msgContent.get(\"content\")");
            msgContent = element.getAsJsonObject();
            checkedExpression = "msgContent.get(\"content\").asJsonObject";
        }

        Intrinsics.checkExpressionValueIsNotNull(msgContent, checkedExpression);
        return msgContent;
    }

    /**
     * For a media message, the message URL serves as the netdisk id. Two lookups, its security
     * wall and its public flag, are zipped, so the request is built only after both succeed, and
     * either failing fails the Single. Otherwise the request is built at once with no source id,
     * both flags false and no wall. Each request targets only dstRoomId, with an empty extra id
     * list.
     */
    private final Single<ForwardMultiReq> buildForwardRequest(final Event event, final Message message, final String fromRoomId, final String dstRoomId) {
        if(message instanceof MediaMessage) {
            final String sourceNetdiskId = ((MediaMessage)message).getUrl();
            Intrinsics.checkExpressionValueIsNotNull(sourceNetdiskId, "sourceNetdiskId");
            Single<SecurityWallBody> securityWallSingle = NetdiskApiFactory.getNetdiskApi().getSecurityWall(sourceNetdiskId);
            Single<PublicFile> publicFileSingle = NetdiskApiFactory.getNetdiskApi().getPublicFile(sourceNetdiskId);
            BiFunction zipper = (BiFunction)(new BiFunction() {
                @NotNull
                public final ForwardMultiReq apply(@NotNull SecurityWallBody securityWallBody, @NotNull PublicFile publicFile) {
                    Intrinsics.checkParameterIsNotNull(securityWallBody, "securityWallBody");
                    Intrinsics.checkParameterIsNotNull(publicFile, "publicFile");
                    ServiceLocator serviceFactory = ServiceLocator.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
                    ISessionManager sessionManager = serviceFactory.getSessionManager();
                    Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
                    MXSession session = sessionManager.getCurrentSession();
                    if(session == null) {
                        Intrinsics.throwNpe();
                    }

                    // The user id is read from the current session twice, here as the first
                    // argument and below as the sender id.
                    String myUserId = session.getMyUserId();
                    Intrinsics.checkExpressionValueIsNotNull(myUserId, "currentSession!!.myUserId");
                    String msgtype = message.msgtype;
                    Intrinsics.checkExpressionValueIsNotNull(msgtype, "message.msgtype");
                    // The event content is serialised with this service's lazily built Gson, not
                    // ChatHelper's.
                    String contentJson = ForwardService.this.getMGson().toJson(event.getContent());
                    Intrinsics.checkExpressionValueIsNotNull(contentJson, "mGson.toJson(event.getContent())");
                    String sourceId = sourceNetdiskId;
                    ServiceLocator currentFactory = ServiceLocator.getInstance();
                    Intrinsics.checkExpressionValueIsNotNull(currentFactory, "ServiceLocator.getInstance()");
                    ISessionManager currentManager = currentFactory.getSessionManager();
                    Intrinsics.checkExpressionValueIsNotNull(currentManager, "ServiceLocator.getInstance().sessionManager");
                    MXSession currentSession = currentManager.getCurrentSession();
                    if(currentSession == null) {
                        Intrinsics.throwNpe();
                    }

                    String senderId = currentSession.getMyUserId();
                    boolean isPublic = publicFile.getPublic();
                    boolean hasSecurityWall;
                    // True exactly when the security-wall body carries a wall object; that same
                    // object is also passed as the last argument.
                    if(securityWallBody.getSecurityWall() != null) {
                        hasSecurityWall = true;
                    } else {
                        hasSecurityWall = false;
                    }

                    ArrayList<String> dstRoomIds = CollectionsKt.arrayListOf(new String[]{dstRoomId});
                    ArrayList<String> extraIds = new ArrayList<String>();
                    SecurityWall securityWall = securityWallBody.getSecurityWall();
                    return new ForwardMultiReq(myUserId, msgtype, contentJson, sourceId, senderId, fromRoomId, null, isPublic, hasSecurityWall, dstRoomIds, extraIds, securityWall);
                }

                @Override
                public Object apply(Object first, Object second) {
                    return apply((SecurityWallBody)first, (PublicFile)second);
                }
            });
            return securityWallSingle.zipWith((SingleSource)publicFileSingle, zipper);
        } else {
            ServiceLocator serviceFactory = ServiceLocator.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
            ISessionManager sessionManager = serviceFactory.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
            MXSession session = sessionManager.getCurrentSession();
            if (session == null) {
                Intrinsics.throwNpe();
            }

            String myUserId = session.getMyUserId();
            Intrinsics.checkExpressionValueIsNotNull(myUserId, "currentSession!!.myUserId");
            String msgtype = message.msgtype;
            Intrinsics.checkExpressionValueIsNotNull(msgtype, "message.msgtype");
            String contentJson = this.getMGson().toJson(event.getContent());
            Intrinsics.checkExpressionValueIsNotNull(contentJson, "mGson.toJson(event.getContent())");
            ServiceLocator currentFactory = ServiceLocator.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(currentFactory, "ServiceLocator.getInstance()");
            ISessionManager currentManager = currentFactory.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(currentManager, "ServiceLocator.getInstance().sessionManager");
            MXSession currentSession = currentManager.getCurrentSession();
            if(currentSession == null) {
                Intrinsics.throwNpe();
            }

            String senderId = currentSession.getMyUserId();
            ArrayList<String> dstRoomIds = CollectionsKt.arrayListOf(new String[]{dstRoomId});
            ArrayList<String> extraIds = new ArrayList<String>();
            // Single.just hands the ready request to sendFilesMessage without any network call.
            return (Single)Single.just((Object)(new ForwardMultiReq(myUserId, msgtype, contentJson, null, senderId, fromRoomId, null, false, false, dstRoomIds, extraIds, null)));
        }
    }

    /**
     * Sends the body, if createTextMessage yields one, to every summary in this.summaries,
     * whatever rooms argument the forward path received. The one Message instance is wrapped in a
     * new Event per room.
     */
    private final void sendBodyToSummaries() {
        Message message = this.createTextMessage(this.body);
        if(message != null) {
            Iterator<RoomSummary> roomIterator = this.summaries.iterator();

            while(roomIterator.hasNext()) {
                RoomSummary summary = roomIterator.next();
                this.sendMessageToRoom(message, summary.getRoomId());
            }
        }

    }

    /**
     * Dispatches on the model's runtime type; a null or unrecognised model returns without sending
     * or toasting. After any of the five paths, the sent toast appears at once, without waiting
     * for threaded or netdisk work and regardless of its outcome. Validation toasts from
     * forwardContent come before it.
     */
    public final void send() {
        BaseForwardModel model = this.forwardModel;
        if(model instanceof ForwardContent) {
            this.forwardContent((ForwardContent)this.forwardModel, (List)this.summaries);
        } else if(model instanceof ForwardText) {
            this.forwardText((ForwardText)this.forwardModel, (List)this.summaries);
        } else if(model instanceof ForwardUrl) {
            this.forwardUrl((ForwardUrl)this.forwardModel, (List)this.summaries);
        } else if(model instanceof ForwardEventId) {
            this.forwardEvent((ForwardEventId)this.forwardModel, (List)this.summaries);
        } else {
            if(!(model instanceof ForwardBatch)) {
                return;
            }

            this.forwardBatch((ForwardBatch)this.forwardModel, (List)this.summaries);
        }

        Activity activity = this.activity;
        if(activity != null) {
            ToastsKt.toast((Context)activity, (CharSequence)"消息已送出");
        }

    }

    static {
        // Builds the property references in the order the getters index them: dataHandler,
        // myUserId, mGson.
        KProperty[] properties = new KProperty[]{(KProperty)Reflection.property1((PropertyReference1Impl)(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ForwardService.class), "dataHandler", "getDataHandler()Lorg/gallarel/androidsdk/MXDataHandler;"))), (KProperty)Reflection.property1((PropertyReference1Impl)(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ForwardService.class), "myUserId", "getMyUserId()Ljava/lang/String;"))), (KProperty)Reflection.property1((PropertyReference1Impl)(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ForwardService.class), "mGson", "getMGson()Lcom/google/gson/Gson;")))};
        delegates = properties;
        companion = new Companion((DefaultConstructorMarker)null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
