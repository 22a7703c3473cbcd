/*
 * Shows a confirm dialog for sending one or more shared files, plus an optional typed note, to a
 * room, then tracks the uploads. Confirm swaps the message board for a progress panel, sends the
 * note and hands the upload items to a FileUploader on an io thread. The uploader's callbacks
 * update the shared fields uploadedCount and uploadFailed. These fields drive the progress text
 * and dismiss the dialog once every item has completed. Each uploaded event is either sent to the
 * room as is or, for a space file, forwarded through NetdiskRepository.forwardMulti and re-sent
 * with the returned URLs.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.finochat.model.share.SharedFile;
import com.syvonix.finochat.model.space.ForwardMultiReq;
import com.syvonix.finochat.model.space.ForwardMultiRsp;
import com.syvonix.finochat.model.space.SpaceFile;
import com.syvonix.finochat.model.space.UploadFile;
import com.syvonix.finochat.modules.base.ThemedFragment;
import com.syvonix.finochat.repository.image.ImageLoaders;
import com.syvonix.finochat.repository.matrix.MessageFlagsKt;
import com.syvonix.finochat.repository.matrix.RoomHelper;
import com.syvonix.finochat.repository.message.MessageSender;
import com.syvonix.finochat.repository.netdisk.NetdiskRepository;
import com.syvonix.finochat.repository.upload.FileUploader;
import com.syvonix.finochat.repository.upload.UploadItem;
import com.syvonix.finochat.repository.upload.UploadListener;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochatmessage.R;
import com.google.gson.GsonBuilder;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.anko.ToastsKt;
import org.gallarel.androidsdk.MXDataHandler;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.data.store.IMXStore;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.util.JsonUtils;

import retrofit2.HttpException;

/**
 * The CheckResult suppression silences lint for the many subscribe calls here whose returned
 * Disposable is discarded.
 */
@SuppressLint("CheckResult")
public class SendFileDialog extends ThemedFragment {

    private static final String TAG = "ShareFileDialogFragment";

    private SharedFile sharedFile;
    /**
     * Counts uploads that reported completion. It is written from uploader callbacks and compared
     * with the shared item count, both to dismiss the dialog and to decide whether a successful
     * send may call onFinished.
     */
    private int uploadedCount = 0;

    public void setListener(SendListener listener) {
        this.listener = listener;
    }

    public interface SendListener {
        void onSend(Event event, String body);

        void onFinished();
    }

    /**
     * May stay null; notifyEventSent and notifyFinished check it before posting.
     */
    private SendListener listener;

    private String roomId;
    private MXSession session;
    private Room room;
    private MessageSender messageSender;
    /**
     * Created just before bindViews, so every path that reaches startUpload or refreshProgress
     * finds it set.
     */
    private FileUploader uploader;

    private RelativeLayout messageBoard;
    private LinearLayout progressLayout;
    private TextView progressText;

    private EditText messageInput;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.dialog_fragment_send, container, false);

        Bundle arguments = getArguments();

        if (arguments == null) {
            return view;
        }

        sharedFile = arguments.getParcelable("ARG_KEY_SHARE");
        // A missing share or one with no items leaves the layout unbound, with no uploader and no
        // click handling.
        if (sharedFile == null || sharedFile.getSharedData().isEmpty()) {
            return view;
        }
        roomId = arguments.getString("ARG_KEY_TO_ROOM_ID");
        session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
        // room is looked up only when a session exists, and the check below guards both.
        room = session == null ? null : session.getDataHandler().getRoom(roomId);

        if (session == null || room == null) {
            return view;
        }

        messageSender = new MessageSender(session, room);

        MXDataHandler dataHandler = session.getDataHandler();
        IMXStore store = dataHandler.getStore();
        if (store == null) {
            return view;
        }

        uploader = new FileUploader(getContext(), room);
        // The listener drives the rest of the flow: progress refreshes, completion counting and
        // the send-or-forward choice for each uploaded event.
        uploader.setUploadListener(new UploadListener() {
            @Override
            public void onProgressChanged2(String uploadId, int progress) {
                AppLogger.logVerbose(TAG, "onProgressChanged " + uploadId + ", " + progress);
                refreshProgress();
            }

            @Override
            public void onEventAvailable2(Event event, ArrayList<String> urls) {
                // Files without a space origin are sent to the room exactly as the uploader built
                // the event.
                SpaceFile spaceFile = sharedFile.getSpaceFile();
                if (spaceFile == null) {
                    sendEvent(event);
                } else {
                    // Space files are forwarded instead. Only message events whose content parses
                    // as a MediaMessage go on; any other event is neither sent nor forwarded here.
                    if (Event.EVENT_TYPE_MESSAGE.equals(event.getType())) {
                        final Message message = JsonUtils.toMessage(event.getContent());
                        if (message instanceof MediaMessage) {
                            // A security wall on the share adds flag 2 to the message before it is
                            // serialized into the forward request.
                            if (sharedFile.getSecurityWall() != null) {
                                MessageFlagsKt.addFlag(message, 2);
                            }
                            forwardMedia(spaceFile, urls, event, (MediaMessage) message);
                        }
                    }
                }
            }

            @Override
            public void onStatusChanged2(String uploadId, int status) {
                AppLogger.logVerbose(TAG, "onStatusChanged " + uploadId + ", " + status);
                // status 5: this upload has completed
                if (status == 5) {
                    uploadedCount += 1;
                    AppLogger.logVerbose(TAG, "onStatusChanged uploadedCount == " + uploadedCount);
                    // Dismisses once every shared item has completed. Example: with 3 items, the
                    // third completion brings uploadedCount to 3 and closes the dialog.
                    if (uploadedCount == sharedFile.getSharedData().size()) {
                        dismiss();
                    }
                }
                // Runs for every status change, not only completion, so failed and partial states
                // also reach the progress text.
                refreshProgress();
            }
        });

        bindViews(view);

        return view;
    }

    private Event toEvent(Message message) {
        return message == null
                ? null
                : new Event(message, session.getCredentials().userId, roomId);
    }

    /**
     * Set by refreshProgress when any tracked upload reports failure. Nothing in this class clears
     * it, so once the error text appears it stays.
     */
    private boolean uploadFailed = false;

    /**
     * Skips the update once the fragment has no activity, since getString needs it attached. The
     * done count shown comes from the uploadedCount field, not from a parameter.
     */
    private void updateProgressText(int count, int progress, TextView textView) throws Exception {
        if (getActivity() != null) {
            if (uploadFailed) {
                textView.setText(R.string.file_upload_error);
            } else {
                textView.setText(getString(
                        R.string.fc_is_sending_with_progress,
                        getString(R.string.file),
                        String.valueOf(uploadedCount),
                        String.valueOf(count),
                        String.valueOf(progress + "%")
                ));
            }
        }
    }

    /**
     * Combines finished and in-flight uploads into one integer percentage over all items. Each
     * completed upload counts as 100, and each tracked UploadFile adds its own progress. Example:
     * 4 items, uploadedCount 1 and tracked files at 50 and 30 give (100 + 80) / 4 = 45.
     */
    private void refreshProgress() {
        final int count = sharedFile.getSharedData().size();
        // An empty share has nothing to report, and returning here keeps the division below from
        // using zero.
        if (count <= 0) {
            return;
        }
        List<UploadFile> uploadFileList = uploader.getUploadFileList();
        final int uploadCount = uploadFileList.size();
        AppLogger.logVerbose(TAG, "uploadCount == " + uploadCount);
        int progress = 0;

        // With no tracked files yet, the percentage stays 0.
        if (uploadCount > 0) {
            for (UploadFile uploadFile : uploadFileList) {
                progress += uploadFile.getProgress();
                // status 4: this upload has failed
                if (uploadFile.getStatus() == 4) {
                    uploadFailed = true;
                }
            }
            progress = (uploadedCount * 100 + progress) / count;
        }

        AppLogger.logVerbose(TAG, "(uploadedCount, averageProgress) == (" + uploadedCount + ", " + progress + ")");
        final int finalProgress = progress;
        // The TextView is only touched on the main thread, because uploader callbacks also end up
        // here.
        Single.just(progressText)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(textView -> updateProgressText(count, finalProgress, textView));
    }

    /**
     * Builds a ForwardMultiReq from the uploaded media message and the space file's owner and
     * visibility, then asks the netdisk service to forward it. The sender and target user ids both
     * come from the current session's own user id, and the recipient id list is empty.
     */
    private void forwardMedia(SpaceFile spaceFile,
                              ArrayList<String> uploadUrls,
                              Event event, MediaMessage message) {

        boolean traceable = sharedFile.isTraceable();
        ArrayList<String> toUserIds = new ArrayList<>();
        String userId = session.getMyUserId();
        String toUserId = ServiceLocator.getInstance().getSessionManager().getCurrentSession().getMyUserId();

        // The message goes in as Gson JSON, including any flag added above, alongside its media
        // URL and the upload URLs from the uploader.
        ForwardMultiReq forwardMultiReq = new ForwardMultiReq(
                        userId,
                        message.msgtype,
                        new GsonBuilder().create().toJson(message),
                        message.getUrl(),
                        toUserId,
                        null,
                        spaceFile.getOwner(),
                        spaceFile.getPublic(),
                        traceable,
                        uploadUrls,
                        toUserIds,
                        sharedFile.getSecurityWall()
                );

        // forwardMulti is subscribed on an io thread. doOnSuccess re-sends the event with the
        // returned URLs before the result moves to the main thread, where an error becomes a toast
        // through showError.
        NetdiskRepository.forwardMulti(forwardMultiReq)
                .subscribeOn(Schedulers.io())
                .doOnSuccess(rsp -> updateForwardedUrls(message, event, rsp))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SendFileDialog::onForwardResult, this::showError);
    }

    /**
     * Sends one event through the MessageSender. Example: a note sent while 3 items are pending
     * succeeds with uploadedCount 0, so onFinished is not called. A file event sent after all 3
     * completions does call it.
     */
    private void sendEvent(final Event event) {
        messageSender.sendEvent(event, new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void info) {
                if (uploadedCount == sharedFile.getSharedData().size()) {
                    notifyFinished();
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

            // Every error path hands the listener's onSend the failed event and an empty body.
            private void notifyFailure() {
                notifyEventSent(event, "");
            }
        });
    }

    /**
     * observeOn(mainThread) moves the listener call onto the main thread, whichever thread the
     * send callback arrives on.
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
            // 0.2 dims the content behind the dialog lightly, on a scale from 0 to 1.
            params.dimAmount = 0.2f;

            window.setAttributes(params);
        }
    }

    private void bindViews(View view) {
        // The board with the preview and note field starts visible, and the progress panel starts
        // hidden; startUpload swaps them.
        messageBoard = (RelativeLayout) view.findViewById(R.id.rlMessageBoard);
        messageBoard.setVisibility(View.VISIBLE);

        TextView roomNameTextView = (TextView) view.findViewById(R.id.tv_room_name);
        roomNameTextView.setText(RoomHelper.getRoomDisplayName(getActivity(), session, room));
        TextView messageContentTextView = (TextView) view.findViewById(R.id.tv_message_content);
        messageContentTextView.setText(getShareText());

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

        // Both buttons let only the first click per second through, so a double tap on confirm
        // cannot start the uploads twice.
        RxView.clicks(tvCancel)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::onCancelClick);

        RxView.clicks(tvConfirm)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::onSendClick);

        progressLayout = (LinearLayout) view.findViewById(R.id.rlProgress);
        progressLayout.setVisibility(View.GONE);


        progressText = (TextView) view.findViewById(R.id.tvProgress);

        // This cancel sits on the progress panel and only dismisses the dialog.
        TextView cancel = (TextView) view.findViewById(R.id.tvCancel);

        RxView
                .clicks(cancel)
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::onDismissClick);

    }

    /**
     * Logs only the throwable's localized message at verbose level, without its stack trace.
     */
    private static void logError(Throwable throwable) throws Exception {
        AppLogger.logVerbose(TAG, throwable.getLocalizedMessage());
    }

    /**
     * Called after the typed note is sent, so the note reaches the room ahead of the files.
     */
    private void onUploadsReady(ArrayList list) throws Exception {
        uploader.sendMediaItems(list);
    }

    private void onCancelClick(Object v) throws Exception {
        dismiss();
    }

    private void onDismissClick(Object v) throws Exception {
        dismiss();
    }

    /**
     * Swaps the board for the progress panel before anything is sent. refreshProgress runs at
     * once, so the panel shows text before the first uploader callback arrives.
     */
    private void startUpload() {
        messageBoard.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);

        sendMessage();
        Single.just(sharedFile.getSharedData())
                .subscribeOn(Schedulers.io())
                .subscribe(this::onUploadsReady, SendFileDialog::logError);

        refreshProgress();
    }

    /**
     * The re-sends already happen in doOnSuccess, so this success handler needs no body. It is
     * passed only so that errors reach showError.
     */
    private static void onForwardResult(ForwardMultiRsp forwardMultiRsp) throws Exception {
        // 什么都不需要做
    }

    private void showError(Throwable throwable) throws Exception {
        if (getContext() == null) {
            return;
        }
        // HTTP 410 gets its own toast text. Any other HTTP code, and any non-HTTP error, gets the
        // same generic failure text.
        if (throwable instanceof HttpException) {
            HttpException e = (HttpException) throwable;
            if (e.code() == 410) {
                ToastsKt.toast(getContext(), "文件已删除");
            } else {
                ToastsKt.toast(getContext(), "发送失败");
            }
        } else {
            ToastsKt.toast(getContext(), "发送失败");
        }
    }

    private void onSendClick(Object v) throws Exception {
        startUpload();
    }

    /**
     * Builds the preview line. Several items show only the file label. A single null item gives
     * "", and one without a MIME type gives the bare file label. Otherwise the MIME prefix chooses
     * the picture, video or file label, followed by the file name. Example: one image/png item
     * named a.png gives the bracketed picture label followed by a.png.
     */
    private String getShareText() {
        ArrayList<UploadItem> sharedData = sharedFile.getSharedData();
        if (sharedData.isEmpty()) {
            return "";
        }

        if (sharedData.size() > 1) {
            return "[" + getString(R.string.file) + "]";
        }

        UploadItem uploadItem = sharedData.get(0);

        if (uploadItem == null) {
            return "";
        }

        String mimeType = uploadItem.getMimeType(getContext());
        if (mimeType == null || mimeType.isEmpty()) {
            return "[" + getString(R.string.file) + "]";
        }

        String fileName = uploadItem.getFileName(getContext());
        if (mimeType.startsWith("image/")) {
            return "[" + getString(R.string.message_type_picture) + "]" + fileName;
        }

        if (mimeType.startsWith("video/")) {
            return "[" + getString(R.string.message_type_video) + "]" + fileName;
        }

        return "[" + getString(R.string.file) + "]" + fileName;
    }

    /**
     * Returns null for a note that is blank after trimming. Otherwise it clears the input once the
     * text is copied into the message, so a later call finds it empty.
     */
    private Message createTextMessage() {
        final String body = messageInput.getText().toString().trim();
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
     * A blank note sends nothing, so only the file events reach the room.
     */
    private void sendMessage() {
        Message message = createTextMessage();
        if (message != null) {
            sendEvent(toEvent(message));
        }
    }

    /**
     * Re-sends the same Event once per successful room, each time with the URL at the same index
     * of getSuccessRes, so that list is expected to be at least as long as getSuccessRoom.
     * Example: two success rooms mean two sends, the second carrying the second URL.
     */
    private void updateForwardedUrls(MediaMessage message, Event event, ForwardMultiRsp forwardMultiRsp) throws Exception {
        for (int i = 0; i < forwardMultiRsp.getSuccessRoom().size(); i++) {
            message.setUrl(null, forwardMultiRsp.getSuccessRes().get(i));
            event.updateContent(JsonUtils.toJson(message));
            sendEvent(event);
        }
    }

    private void notifySend(String body, Event e) throws Exception {
        listener.onSend(e, body);
    }

    private void notifyDone(Integer x) throws Exception {
        listener.onFinished();
    }

    /**
     * Posts onFinished to the main thread; the emitted 1 is ignored by notifyDone.
     */
    private void notifyFinished() {
        if (listener != null) {
            Single.just(1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::notifyDone);
        }
    }
}
