/*
 * Shows a confirm dialog for forwarding a shared link, plus an optional typed note, to one room.
 * onCreateView reads the target room id and a SharedUrl from the arguments and resolves the
 * current session and room; only then are the views bound. Confirm dismisses the dialog and sends
 * an m.url event built from the SharedUrl. A non-blank note is sent as a text event only after the
 * link event succeeds, and onFinished fires after the last send in that chain. A failed send is
 * reported through the listener's onSend with the failed event and an empty body, posted to the
 * Android main thread.
 */
package com.syvonix.finochatmessage.chat.ui;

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

import com.syvonix.finochat.model.share.SharedUrl;
import com.syvonix.finochat.modules.base.ThemedFragment;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.repository.message.MessageSender;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochatmessage.R;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.rest.model.message.UrlInfo;
import org.gallarel.androidsdk.rest.model.message.UrlMessage;

/**
 * A fragment shown as a dialog. Callers supply the ARG_KEY_TO_ROOM_ID and ARG_KEY_SHARE arguments
 * before its view is created, and set the listener to hear results.
 */
public class ForwardUrlDialog extends ThemedFragment {

    private SharedUrl sharedUrl;

    public void setListener(ForwardListener listener) {
        this.listener = listener;
    }

    public interface ForwardListener {
        void onSend(Event event, String body);
        void onFinished();
    }

    /**
     * May stay null; notifyEventSent and notifyFinished check it before posting anything.
     */
    private ForwardListener listener;

    private String roomId;
    private MXSession session;
    private Room room;
    private MessageSender sender;

    private EditText messageInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_fragment_forward, container, false);

        // Each early return below hands back the bare layout without calling bindViews, so the
        // buttons get no click handling and nothing can be sent.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return view;
        }

        roomId = arguments.getString("ARG_KEY_TO_ROOM_ID");
        sharedUrl = arguments.getParcelable("ARG_KEY_SHARE");

        // A blank room id, a missing SharedUrl or an empty URL string leaves the dialog unbound.
        if (TextUtils.isEmpty(roomId) || sharedUrl == null || sharedUrl.getUrl().isEmpty()) {
            return view;
        }

        session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        // room is looked up only when a session exists; both are checked below.
        room = session == null ? null : session.getDataHandler().getRoom(roomId);

        if (session == null || room == null) {
            return view;
        }

        sender = new MessageSender(session, room);

        MXDataHandler dataHandler = session.getDataHandler();
        IMXStore store = dataHandler.getStore();
        // A data handler without a store also leaves the dialog unbound, even though the sender
        // was already created.
        if (store == null) {
            return view;
        }

        bindViews(view);

        return view;
    }

    /**
     * Wraps a message as an event from the current user to roomId. A null message, such as the
     * result for a blank note, gives a null event.
     */
    private Event toEvent(Message message) {
        return message == null
                ? null
                : new Event(message, session.getCredentials().userId, roomId);
    }

    /**
     * Sends one event and, on success, either finishes or chains the note; textEmpty says whether
     * a note still has to follow. Example: with note "hi", sendEvent(link, false) succeeds, then
     * sendEvent(text "hi", true) runs, and its success calls notifyFinished. With no note, the
     * first success finishes directly.
     */
    private void sendEvent(final Event event, final boolean textEmpty) {
        sender.sendEvent(event, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void info) {
                if (textEmpty) {
                    notifyFinished();
                } else {
                    sendEvent(toEvent(createTextMessage()), true);
                }
            }

            @Override
            public void onNetworkError(Exception e) {
                notifyFailure();
            }

            @Override
            public void onMatrixError(MatrixError e) {
                notifyFailure();
            }

            @Override
            public void onUnexpectedError(Exception e) {
                notifyFailure();
            }

            // All three error paths share this helper, handing the listener's onSend the event
            // that failed and an empty body.
            private void notifyFailure() {
                notifyEventSent(event, "");
            }
        });
    }

    /**
     * Single.just with observeOn(mainThread) moves the listener call onto the main thread,
     * whichever thread the send callback arrives on.
     */
    private void notifyEventSent(Event event, String body) {
        if (listener != null) {
            Single.just(event)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(e -> notifySend(body, e));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // 0.2 dims the content behind the dialog lightly, on a scale from 0 (no dimming) to 1
            // (fully dark).
            params.dimAmount = 0.2f;

            window.setAttributes(params);
        }
    }

    private void bindViews(View view) {
        TextView roomNameTextView = (TextView) view.findViewById(R.id.tv_room_name);
        roomNameTextView.setText(RoomHelper.getRoomDisplayName(getActivity(), session, room));
        TextView messageContentTextView = (TextView) view.findViewById(R.id.tv_message_content);
        messageContentTextView.setText(getTitleText());

        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvCancel.setText(getString(R.string.cancel));

        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        tvConfirm.setText(getString(R.string.confirm));

        ImageView roomAvatarImageView = (ImageView) view.findViewById(R.id.iv_room_avatar);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ImageLoaders.getRoomAvatarLoader().loadRoom(activity, session, room, roomAvatarImageView);
        }


        messageInput = (EditText) view.findViewById(R.id.edt_leave_message);

        // On both buttons, throttleFirst lets only the first click in each one-second window
        // through, so a quick double tap cannot act twice.
        RxView.clicks(tvCancel)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::onCancelClick);

        RxView.clicks(tvConfirm)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::onConfirmClick);
    }

    private void onCancelClick(Object v) throws Exception {
        dismiss();
    }

    private void onConfirmClick(Object v) throws Exception {
        finishForward();
    }

    /**
     * Picks the preview line: the title, else the description when the title is null or empty,
     * else the raw URL. Example: title "" and description "Docs" give "Docs".
     */
    private String getTitleText() {
        String text = sharedUrl.getTitle();
        if (TextUtils.isEmpty(text)) {
            text = sharedUrl.getDescription();
        }
        return TextUtils.isEmpty(text) ? sharedUrl.getUrl() : text;
    }

    /**
     * Dismisses first, then sends; the send chain keeps running afterwards and reports only
     * through the listener.
     */
    private void finishForward() {
        dismiss();
        sendMessage();
    }

    private Message getMessage() {
        return buildUrlMessage();
    }

    /**
     * Builds the m.url payload. The description doubles as the plain body, and domain and url both
     * receive the full URL string.
     */
    public UrlMessage buildUrlMessage() {
        UrlMessage message = new UrlMessage();
        message.msgtype = "m.url";
        message.body = sharedUrl.getDescription();
        message.info = new UrlInfo();
        message.info.title = sharedUrl.getTitle();
        message.info.description = sharedUrl.getDescription();
        message.info.domain = sharedUrl.getUrl();
        message.info.url = sharedUrl.getUrl();
        message.info.image = sharedUrl.getImageUrl();
        message.info.source = sharedUrl.getSource();

        return message;
    }

    /**
     * Returns null for a note that is blank after trimming. Otherwise it copies the text into a
     * plain text message and clears the input.
     */
    private Message createTextMessage() {
        String body = messageInput.getText().toString().trim();
        if (TextUtils.isEmpty(body)) {
            return null;
        }

        Message message = new Message();
        message.msgtype = Message.MSGTYPE_TEXT;
        message.body = body;

        messageInput.setText("");

        return message;
    }

    /**
     * The trimmed note is read here only to decide the chain. The link event always goes first,
     * and the note itself is built by createTextMessage once that send succeeds.
     */
    private void sendMessage() {
        final String body = messageInput.getText().toString().trim();
        sendEvent(toEvent(getMessage()), TextUtils.isEmpty(body));
    }

    private void notifySend(String body, Event e) throws Exception {
        listener.onSend(e, body);
    }

    private void notifyDone(Integer x) throws Exception {
        listener.onFinished();
    }

    /**
     * Posts onFinished to the main thread; the emitted 1 only gives the Single something to emit
     * and is ignored.
     */
    private void notifyFinished() {
        if (listener != null) {
            Single.just(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::notifyDone);
        }
    }

}
