/*
 * Shows a confirmation dialog that forwards one stored chat message or one knowledge item into a
 * target room, with an optional text note. onCreateView resolves the session, both rooms and the
 * event store from the arguments, and only then binds the views. Confirming dismisses the dialog
 * and sends the item. If the license enables the net disk, a net-disk forward request goes first,
 * and its response can rewrite a media URL; otherwise the event goes straight through
 * MessageSender. A successful main send is followed by the note as a second text event, and the
 * last success calls onFinished, while send and net-disk failures call onResult with an empty
 * error string.
 */
package com.syvonix.finochatmessage.chat.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonix.finochat.api.NetdiskApiFactory;
import com.syvonix.finochat.modules.base.ThemedFragment;
import com.syvonix.finochat.model.forward.Forward;
import com.syvonix.finochat.model.forward.KnowledgeForward;
import com.syvonix.finochat.model.forward.MessageForward;
import com.syvonix.finochat.model.space.ForwardMultiReq;
import com.syvonix.finochat.model.space.ForwardMultiRsp;
import com.syvonix.finochat.model.space.PublicFile;
import com.syvonix.finochat.model.space.SecurityWall;
import com.syvonix.finochat.model.space.SecurityWallBody;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.matrix.MessageFlagsKt;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.repository.message.MessageSender;
import com.syvonix.finochat.repository.netdisk.NetdiskRepository;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochatmessage.R;
import com.jakewharton.rxbinding2.view.RxView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.message.AudioMessage;
import org.gallarel.androidsdk.rest.model.message.FileMessage;
import org.gallarel.androidsdk.rest.model.message.ImageMessage;
import org.gallarel.androidsdk.rest.model.message.LocationMessage;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.rest.model.message.UrlInfo;
import org.gallarel.androidsdk.rest.model.message.UrlMessage;
import org.gallarel.androidsdk.rest.model.message.VideoMessage;
import org.gallarel.androidsdk.util.JsonUtils;

/**
 * 转发消息对话框片段
 *
 */
@SuppressLint("CheckResult")
public class ForwardDialogFragment extends ThemedFragment {

    /**
     * Both methods run on the main thread. onResult gets the event that failed, either the
     * forwarded event or the note, together with an empty error string. onFinished fires once the
     * last event in the chain has been sent.
     */
    public interface ForwardCallback {
        void onResult(Event event, String error);

        void onFinished();
    }

    /**
     * The user id picks the session, the from-room id is where the forwarded event is looked up in
     * the store, and the to-room id is the destination.
     */
    private static final String ARG_KEY_USER_ID = "ARG_KEY_USER_ID";
    private static final String ARG_KEY_FORWARD_CONTENT = "ARG_KEY_FORWARD_CONTENT";
    private static final String ARG_KEY_FROM_ROOM_ID = "ARG_KEY_FROM_ROOM_ID";
    private static final String ARG_KEY_TO_ROOM_ID = "ARG_KEY_TO_ROOM_ID";

    /**
     * Comes from the parcelable argument; its type string decides whether the code casts it to
     * MessageForward or to KnowledgeForward.
     */
    private Forward forward;
    private MXSession session;
    private IMXStore store;
    /**
     * The destination room: MessageSender is built for it, and the name and avatar shown in the
     * dialog come from it.
     */
    private Room room;
    private String toRoomId;
    private String fromRoomId;
    /**
     * May stay null; every notification checks it first and is skipped when it is null.
     */
    private ForwardCallback listener;

    /**
     * Still read after the dialog is dismissed, when the asynchronous sends complete and the note
     * is sent.
     */
    private EditText leaveMessage;
    /**
     * Null when onCreateView returned early; in that case bindViews never ran and no confirm
     * handler exists.
     */
    private MessageSender repository;

    public void setListener(ForwardCallback listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is dereferenced, so the fragment must be shown as a dialog; the title bar is
        // removed before the content view is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = inflater.inflate(R.layout.dialog_fragment_forward, container, false);

        Bundle bundle = getArguments();
        // Each early return below hands back the inflated layout without bindViews, so the buttons
        // get no click handlers.
        if (bundle == null) {
            return contentView;
        }

        String userId = bundle.getString(ARG_KEY_USER_ID);
        fromRoomId = bundle.getString(ARG_KEY_FROM_ROOM_ID);
        toRoomId = bundle.getString(ARG_KEY_TO_ROOM_ID);
        forward = bundle.getParcelable(ARG_KEY_FORWARD_CONTENT);

        // All three ids and the forward payload are required, and an empty string counts as
        // missing.
        if (TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(fromRoomId)
                || TextUtils.isEmpty(toRoomId)
                || forward == null) {
            return contentView;
        }

        // session is checked for null before it is dereferenced to look up the rooms.
        session = ServiceLocator.getInstance().getSessionManager().getSession(userId);
        if (session == null) {
            return contentView;
        }
        Room fromRoom = session.getDataHandler().getRoom(fromRoomId);
        room = session.getDataHandler().getRoom(toRoomId);

        // Both the source room and the destination room must be known to the session's data
        // handler.
        if (session == null || (fromRoom == null) || (room == null)) {
            return contentView;
        }
        // The store is needed to load the source event by id and room, both for the preview and
        // for the message that is sent.
        store = session.getDataHandler().getStore();
        if (store == null) {
            return contentView;
        }

        repository = new MessageSender(session, room);

        bindViews(contentView);

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A dim amount of 0.2, on the 0 to 1 scale, darkens the screen behind the dialog only
        // lightly.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.2f;
            window.setAttributes(params);
        }
    }

    private void bindViews(View contentView) {
        TextView roomName = (TextView) contentView.findViewById(R.id.tv_room_name);
        roomName.setText(RoomHelper.getRoomDisplayName(getActivity(), session, room));

        TextView messageText = (TextView) contentView.findViewById(R.id.tv_message_content);
        // The preview may be null when the event is missing or its type is not handled; the text
        // view then shows nothing.
        messageText.setText(getPreviewText());

        TextView cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        cancel.setText(getString(R.string.cancel));
        TextView confirm = (TextView) contentView.findViewById(R.id.tv_confirm);
        confirm.setText(getString(R.string.confirm));

        ImageView roomAvater = (ImageView) contentView.findViewById(R.id.iv_room_avatar);
        FragmentActivity activity = getActivity();
        // The avatar is loaded only while the fragment is attached to an activity.
        if (null != activity) {
            ImageLoaders.getRoomAvatarLoader().loadRoom(activity, session, room, roomAvater);
        }

        leaveMessage = (EditText) contentView.findViewById(R.id.edt_leave_message);

        // throttleFirst passes the first click and drops further clicks for one second, so a
        // double tap neither dismisses twice nor forwards twice.
        RxView.clicks(cancel)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::onCancel);
        RxView.clicks(confirm)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::onConfirm);
    }

    private void onCancel(Object object) throws Exception {
        dismiss();
    }

    private void onConfirm(Object object) throws Exception {
        confirmForward();
    }

    /**
     * Uses the same type switch as createMessageFromForward. Text-like messages and locations show
     * their body, images, videos and audio show a bracketed label, files show that label followed
     * by the file name, links show their title or an empty string without info, and knowledge
     * items show their title. Returns null when the source event is not in the store or its type
     * is not handled.
     */
    private String getPreviewText() {
        String preview = null;
        if ("FORWARD_TYPE_MESSAGE".equals(forward.type)) {
            MessageForward messageForward = (MessageForward) forward;
            Event sourceEvent = store.getEvent(messageForward.eventId, fromRoomId);
            if (sourceEvent == null) {
                return null;
            }
            String eventType = sourceEvent.getType();
            if (Event.EVENT_TYPE_MESSAGE.equals(eventType)) {
                switch (JsonUtils.getMessageMsgType(sourceEvent.getContent())) {
                    case "m.text":
                    case "m.emote":
                    case "m.alert":
                        Message textMessage = JsonUtils.toMessage(sourceEvent.getContent());
                        preview = textMessage.body;
                        break;
                    case "m.image":
                        preview = "[" + getString(R.string.message_type_picture) + "]";
                        break;
                    case "m.video":
                        preview = "[" + getString(R.string.message_type_video) + "]";
                        break;
                    case "m.audio":
                        preview = "[" + getString(R.string.message_type_audio) + "]";
                        break;
                    case "m.file":
                        FileMessage file = JsonUtils.toFileMessage(sourceEvent.getContent());
                        preview = "[" + getString(R.string.file) + "]" + file.body;
                        break;
                    case "m.url":
                        UrlMessage url = JsonUtils.toUrlMessage(sourceEvent.getContent());
                        preview = url.info == null ? "" : url.info.title;
                        break;
                    case "m.location":
                        LocationMessage location = JsonUtils.toLocationMessage(sourceEvent.getContent());
                        preview = location.body;
                        break;
                    default:
                        break;
                }
            }
        } else if ("FORWARD_TYPE_KNOWLEDGE".equals(forward.type)) {
            KnowledgeForward knowledge = (KnowledgeForward) forward;
            preview = knowledge.title;
        }

        return preview;
    }

    /**
     * The dialog is dismissed first, so sending continues after it is gone and reports back only
     * through the listener. The license feature flag chooses between the net-disk path and the
     * direct path.
     */
    private void confirmForward() {
        dismiss();
        if (ChatHelper.getLicenseFeature().isNetDisk()) {
            sendForward();
        } else {
            sendDirect();
        }
    }

    /**
     * When no message can be built, this returns with no listener call. The note check happens
     * before sending, so noLeaveMessage reflects the field at confirm time.
     */
    private void sendDirect() {
        Message message = createMessageFromForward();
        if (message == null) {
            return;
        }
        Event event = createEvent(message);
        boolean noLeaveMessage = TextUtils.isEmpty(leaveMessage.getText().toString().trim());
        sendEvent(event, noLeaveMessage);
    }

    // 网盘模式：先调用网盘转发接口，再发送事件
    private void sendForward() {
        // Returns with no listener call when the source cannot be turned into a message.
        Message message = createMessageFromForward();
        if (message == null) {
            return;
        }
        Event event = createEvent(message);

        Single<ForwardMultiReq> observable = createForwardObservable(event, message);
        if (null == observable) {
            return;
        }
        // The request is built on the io scheduler. On success it goes to doForward; any error,
        // such as a failed security-wall or public-file lookup, goes to onSendError.
        observable.subscribeOn(Schedulers.io())
                .subscribe((Consumer<ForwardMultiReq>) forwardReq -> doForward(event, message, forwardReq),
                        throwable -> onSendError(event, throwable));
    }

    /**
     * The sender is the chosen session's user, and the event is addressed to toRoomId for both the
     * forward and the note.
     */
    private Event createEvent(Message message) {
        return new Event(message, session.getCredentials().userId, toRoomId);
    }

    private void doForward(Event event, Message message, ForwardMultiReq forwardReq) throws Exception {
        forwardMessage(event, message, forwardReq);
    }

    /**
     * Second network step: posts the built request to the net disk on io. On success the response
     * goes to handleForwardResponse; on failure the forwarded event is reported through
     * onForwardError.
     */
    private void forwardMessage(Event event, Message message, ForwardMultiReq forwardReq) {
        NetdiskRepository.forwardMulti(forwardReq)
                .subscribeOn(Schedulers.io())
                .subscribe((Consumer<ForwardMultiRsp>) forwardRsp -> handleForwardResponse(message, forwardReq, event, forwardRsp),
                        throwable -> onForwardError(event, throwable));
    }

    /**
     * Builds a request for the single destination room, with the event content serialized by Gson.
     * For media messages, zipWith combines the security-wall and public-file lookups of the
     * message URL, so both must succeed before buildForwardRequest runs. Other messages get an
     * immediate request with no URL, both flags false and no security wall.
     */
    private Single<ForwardMultiReq> createForwardObservable(Event event, Message message) {
        ArrayList<String> roomIdList = new ArrayList<>();
        roomIdList.add(toRoomId);
        Gson gson = new GsonBuilder().create();

        if (message instanceof MediaMessage) {
            String url = ((MediaMessage) message).getUrl();
            return NetdiskApiFactory.getNetdiskApi().getSecurityWall(url)
                    .zipWith(NetdiskApiFactory.getNetdiskApi().getPublicFile(url), (securityWallBody, publicFile) -> {
                        return buildForwardRequest(message, gson, event, url, roomIdList, securityWallBody, publicFile);
                    });
        } else {
            // The first id comes from the chosen session; the later id is looked up separately,
            // from the session manager's current session.
            return Single.just(new ForwardMultiReq(session.getMyUserId(), message.msgtype, gson.toJson(event.getContent()), null, ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId(), fromRoomId, null, false, false, roomIdList, new ArrayList<>(), null));
        }
    }

    private ForwardMultiReq buildForwardRequest(Message message, Gson gson, Event event, String url, ArrayList<String> roomIdList, SecurityWallBody securityWallBody, PublicFile publicFile) throws Exception {
        boolean publicAccess = publicFile.getPublic();
        SecurityWall securityWall = securityWallBody.getSecurityWall();
        // The safety flag is true exactly when a security wall came back. The wall travels in the
        // request so that handleForwardResponse can check it.
        boolean safetyiFlag = securityWall != null;
        return new ForwardMultiReq(session.getMyUserId(), message.msgtype, gson.toJson(event.getContent()), url, ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId(), fromRoomId, null, publicAccess, safetyiFlag, roomIdList, new ArrayList<>(), securityWall);
    }

    /**
     * Media messages are rewritten before sending. With no successful room in the response, the
     * method returns without sending or notifying. Otherwise the first returned resource id
     * replaces the URL and the event content is regenerated from the changed message. Other
     * messages are sent unchanged. The note is checked here, after the network round trip.
     */
    private void handleForwardResponse(Message sourceMessage, ForwardMultiReq forwardReq, Event event, ForwardMultiRsp forwardRsp) throws Exception {
        if (sourceMessage instanceof MediaMessage) {
            String ftId;
            if (forwardRsp.getSuccessRoom().size() < 1)
                return;
            if (forwardReq.getSecurityWall() != null) {
                // The flag value 2 is added only when the request carried a security wall.
                MessageFlagsKt.addFlag(sourceMessage, 2);
            }
            // Only the first success resource is used; the request named one room.
            ftId = forwardRsp.getSuccessRes().get(0);
            ((MediaMessage) sourceMessage).setUrl(null, ftId);

            event.updateContent(JsonUtils.toJson(sourceMessage));
        }

        boolean noLeaveMessage = TextUtils.isEmpty(leaveMessage.getText().toString().trim());
        sendEvent(event, noLeaveMessage);
    }

    /**
     * Sends one event and chains the rest. On success with a note pending, the note goes out as a
     * second event with noLeaveMessage true, so its own success calls finishForward. Without a
     * note, finishForward runs at once. A failure reports this callback's own event, so the
     * listener gets either the forwarded event or the note.
     */
    private void sendEvent(Event event, boolean noLeaveMessage) {
        repository.sendEvent(event, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                if (!noLeaveMessage) {
                    if (!leaveMessage.getText().toString().isEmpty()) {
                        Event textEvent = createEvent(readInputMessage());
                        ForwardDialogFragment.this.sendEvent(textEvent, true);
                    }
                } else {
                    finishForward();
                }
            }

            private void notifyFailure() {
                // All three failure paths report an empty error string; the error details are not
                // passed on.
                dispatchResult(event, "");
            }

            @Override
            public void onNetworkError(Exception e) {
                notifyFailure();
            }

            @Override
            public void onMatrixError(MatrixError matrixError) {
                notifyFailure();
            }

            @Override
            public void onUnexpectedError(Exception e) {
                notifyFailure();
            }
        });
    }

    /**
     * Single.just(1) serves only to move the call onto the main thread; notifyFinished ignores the
     * emitted 1.
     */
    private void finishForward() {
        if (listener != null) {
            Single.just(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(finish -> notifyFinished(finish));
        }
    }

    /**
     * Both error handlers ignore the throwable and report the forwarded event with an empty error
     * string.
     */
    private void onSendError(Event event, Throwable throwable) throws Exception {
        dispatchResult(event, "");
    }

    private void onForwardError(Event event, Throwable throwable) throws Exception {
        dispatchResult(event, "");
    }

    /**
     * A stored message event is parsed into the subclass for its msgtype; text, emote and alert
     * share the plain Message. A knowledge item becomes a URL message. A missing event, a
     * different event type or an unknown msgtype gives null, which stops both send paths.
     */
    private Message createMessageFromForward() {
        if ("FORWARD_TYPE_MESSAGE".equals(forward.type)) {
            MessageForward messageForward = (MessageForward) forward;
            Event sourceEvent = store.getEvent(messageForward.eventId, fromRoomId);
            if (sourceEvent == null) {
                return null;
            }
            String eventType = sourceEvent.getType();
            if (Event.EVENT_TYPE_MESSAGE.equals(eventType)) {
                switch (JsonUtils.getMessageMsgType(sourceEvent.getContent())) {
                    case "m.text":
                    case "m.emote":
                    case "m.alert":
                        return JsonUtils.toMessage(sourceEvent.getContent());
                    case "m.image":
                        return JsonUtils.toImageMessage(sourceEvent.getContent());
                    case "m.video":
                        return JsonUtils.toVideoMessage(sourceEvent.getContent());
                    case "m.audio":
                        return JsonUtils.toAudioMessage(sourceEvent.getContent());
                    case "m.file":
                        return JsonUtils.toFileMessage(sourceEvent.getContent());
                    case "m.url":
                        return JsonUtils.toUrlMessage(sourceEvent.getContent());
                    case "m.location":
                        return JsonUtils.toLocationMessage(sourceEvent.getContent());
                    default:
                        break;
                }
            }
        } else if ("FORWARD_TYPE_KNOWLEDGE".equals(forward.type)) {
            KnowledgeForward knowledge = (KnowledgeForward) forward;
            return toUrlMessage(knowledge);
        }
        return null;
    }

    /**
     * Trims the note into a plain text message and clears the field, so the note is consumed once.
     */
    private Message readInputMessage() {
        String leaveMsg = leaveMessage.getText().toString().trim();
        Message textMessage = new Message();
        textMessage.msgtype = Message.MSGTYPE_TEXT;
        textMessage.body = leaveMsg;

        leaveMessage.setText("");
        return textMessage;
    }

    private void notifyFinished(Integer finish) throws Exception {
        listener.onFinished();
    }

    /**
     * The body stays at the top level, while title, description, domain, url, image and source go
     * into the UrlInfo. getPreviewText reads the title from that same UrlInfo for m.url.
     */
    public UrlMessage toUrlMessage(KnowledgeForward body) {
        UrlMessage urlMessage = new UrlMessage();
        urlMessage.msgtype = "m.url";
        urlMessage.body = body.body;

        urlMessage.info = new UrlInfo();
        urlMessage.info.title = body.title;
        urlMessage.info.description = body.description;
        urlMessage.info.domain = body.domain;
        urlMessage.info.url = body.url;
        urlMessage.info.image = body.image;
        urlMessage.info.source = body.source;
        return urlMessage;
    }

    /**
     * Single.just with observeOn moves onResult to the main thread, even when the failure arrived
     * on an io or network thread.
     */
    private void dispatchResult(Event event, String error) {
        if (listener != null) {
            Single.just(event)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(targetEvent -> notifyResult(error, targetEvent));
        }
    }

    private void notifyResult(String error, Event targetEvent) throws Exception {
        listener.onResult(targetEvent, error);
    }
}
