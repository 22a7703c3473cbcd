/*
 * Shows a confirmation dialog that sends prepared message content, passed as JSON, into a room of
 * the current session, optionally followed by a text note. onCreateView checks the arguments,
 * session, room and store before it binds the views. Confirming dismisses the dialog, parses the
 * JSON into a message event and sends it through MessageSender. After that event succeeds, a
 * non-empty note is sent as a second event. The final success calls onFinished on the main thread,
 * while any failure calls onResult with the failed event and an empty error string.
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

import com.syvonix.finochat.modules.base.ThemedFragment;
import com.syvonix.finochat.model.share.SharedMessageContent;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.repository.message.MessageSender;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochatmessage.R;
import com.jakewharton.rxbinding2.view.RxView;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.message.Message;

/**
 * 转发消息对话框片段
 *
 */
public class ShareDialogFragment extends ThemedFragment {

    /**
     * Both methods are called on the main thread: onResult with the failed event and an empty
     * string, onFinished after the last event is sent.
     */
    public interface ShareCallback {
        void onResult(Event event, String error);

        void onFinished();
    }

    private static final String ARG_KEY_SHARE = "ARG_KEY_SHARE";
    private static final String ARG_KEY_TO_ROOM_ID = "ARG_KEY_TO_ROOM_ID";

    private MXSession session;
    private Room room;
    private String toRoomId;
    private ShareCallback listener;

    /**
     * The raw JSON of the shared content; it is parsed into SharedMessageContent only when the
     * user confirms.
     */
    private String shareJson;

    private EditText leaveMessage;
    private MessageSender repository;

    public void setListener(ShareCallback listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = inflater.inflate(R.layout.dialog_fragment_forward, container, false);

        Bundle bundle = getArguments();
        if (bundle == null) {
            return contentView;
        }

        toRoomId = bundle.getString(ARG_KEY_TO_ROOM_ID);
        shareJson = bundle.getString(ARG_KEY_SHARE);

        // Only the JSON is checked for emptiness; the room id goes straight to getRoom, and a null
        // room stops the binding below.
        if (TextUtils.isEmpty(shareJson)) {
            return contentView;
        }

        session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        // With no current session there is no room, and the check on the next line returns early.
        room = (session == null) ? null : session.getDataHandler().getRoom(toRoomId);

        if ( (session == null) || (room == null)) {
            return contentView;
        }

        repository = new MessageSender(session, room);

        // A null store leaves the dialog unbound, so its buttons get no click handlers.
        IMXStore store = session.getDataHandler().getStore();
        if (store == null) {
            return contentView;
        }

        bindViews(contentView);

        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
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
        messageText.setText("转发");

        TextView cancel = (TextView) contentView.findViewById(R.id.tv_cancel);
        cancel.setText(getString(R.string.cancel));
        TextView confirm = (TextView) contentView.findViewById(R.id.tv_confirm);
        confirm.setText(getString(R.string.confirm));

        ImageView roomAvater = (ImageView) contentView.findViewById(R.id.iv_room_avatar);
        FragmentActivity activity = getActivity();
        if (null != activity) {
            ImageLoaders.getRoomAvatarLoader().loadRoom(activity, session, room, roomAvater);
        }

        leaveMessage = (EditText) contentView.findViewById(R.id.edt_leave_message);

        // Only the first click per second passes, so a double tap cannot share twice.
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
        confirmShare();
    }

    /**
     * The dialog is dismissed first; sending continues afterwards and reports only through the
     * listener.
     */
    private void confirmShare() {
        dismiss();
        sendShare();
    }

    private void sendShare() {
        //send two event
        Event eventShared = buildShareEvent();

        // Whether a note exists is decided at confirm time; the note text itself is read again
        // after the first event succeeds.
        sendEvent(eventShared, TextUtils.isEmpty(leaveMessage.getText().toString().trim()));
    }


    /**
     * On success with a note pending, the note is sent with noLeaveMessage true, so its own
     * success ends the chain in finishShare. A failure of either event reports that event with an
     * empty error string.
     */
    private void sendEvent(Event event, boolean noLeaveMessage) {
        repository.sendEvent(event, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                if (!noLeaveMessage) {
                    Event textEvent = createEvent(buildTextMessage());
                    ShareDialogFragment.this.sendEvent(textEvent, true);
                } else {
                    finishShare();
                }
            }

            private void notifyFailure() {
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
     * Returns null when the trimmed note is empty, and createEvent then returns null as well.
     * Otherwise the field is cleared so the note is read once.
     */
    private Message buildTextMessage() {
        String leaveMsg = leaveMessage.getText().toString().trim();
        if (TextUtils.isEmpty(leaveMsg)) {
            return null;
        }
        Message textMessage = new Message();
        textMessage.msgtype = Message.MSGTYPE_TEXT;
        textMessage.body = leaveMsg;

        leaveMessage.setText("");
        return textMessage;
    }

    private void finishShare() {
        if (listener != null) {
            // Single.just(1) only moves the call to the main thread; the value is ignored.
            Single.just(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(finish -> notifyFinished(finish));
        }
    }

    private Event buildShareEvent() {
        // Gson returns null for input holding no JSON value, such as blank text; the content then
        // stays null and the event is built without content.
        SharedMessageContent messageContent = ChatHelper.getGson().fromJson(shareJson, SharedMessageContent.class);

        JsonObject content = null;
        if (messageContent != null) {
            content = messageContent.getContent();
        }
        return new Event(Event.EVENT_TYPE_MESSAGE, content, session.getCredentials().userId, toRoomId);
    }

    private Event createEvent(Message message) {
        if (message == null) {
            return null;
        }
        return new Event(message, session.getCredentials().userId, toRoomId);
    }

    private void notifyFinished(Integer finish) throws Exception {
        listener.onFinished();
    }

    /**
     * Single.just with observeOn moves onResult to the main thread, whatever thread the failure
     * arrived on; it is skipped when no listener is set.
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
