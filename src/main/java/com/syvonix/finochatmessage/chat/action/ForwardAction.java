/*
 * Forwards a chat message to other conversations through the IForwardManager service obtained from
 * ARouter. execute waits for the result subject's value, then passes the event content JSON and
 * room id to Companion.forward, which refuses secret-room and flagged forwards with a toast. In an
 * encrypted room a media message is first downloaded through the media cache and re-sent from the
 * local file by a FileUploader. The message the uploader hands back is what gets forwarded, and
 * every other case forwards the original content directly.
 */
package com.syvonix.finochatmessage.chat.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.syvonix.finochat.model.forward.BaseForwardModel;
import com.syvonix.finochat.model.forward.ForwardContent;
import com.syvonix.finochat.repository.matrix.MatrixMediaKt;
import com.syvonix.finochat.repository.upload.FileUploader;
import com.syvonix.finochat.repository.upload.UploadItem;
import com.syvonix.finochat.repository.upload.UploadListener;
import com.syvonix.finochat.services.IForwardManager;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochat.util.SecurityWallHelper;
import com.google.gson.JsonElement;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.data.Room;
import org.gallarel.androidsdk.db.MXMediasCache;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.FileMessage;
import org.gallarel.androidsdk.rest.model.message.ImageMessage;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.rest.model.message.VideoMessage;
import org.gallarel.androidsdk.util.JsonUtils;

import com.syvonix.finochatmessage.R;

@SuppressLint("CheckResult")
public final class ForwardAction extends ResultAction {

    /**
     * Single stateless instance shared by execute and the static forward.
     */
    public static final Companion Companion = new Companion();

    private final int forwardLabelRes = R.id.forward;

    public ForwardAction(@NotNull Event event, @NotNull Message message) {
        super(event, message);
    }

    @Override
    public int getMenuItemId() {
        return forwardLabelRes;
    }

    @Override
    public boolean isSupportedType(@NotNull String type) {
        // Covers the standard text, file, image, video, emote and location types plus several
        // custom ones; audio is not listed, so audio messages never show Forward.
        switch (type) {
            case Message.MSGTYPE_TEXT:
            case Message.MSGTYPE_FILE:
            case Message.MSGTYPE_IMAGE:
            case Message.MSGTYPE_VIDEO:
            case Message.MSGTYPE_EMOTE:
            case Message.MSGTYPE_LOCATION:
            case "m.alert":
            case "m.url":
            case "m.webview":
            case "fc.applet":
            case "m.combine_forward":
            case "m.swan.product":
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isEnabled() {
        // A media message must already be sent, while a non-media message passes whether sent or
        // not; the chat options can hide the item entirely. Example: an unsent image gives false,
        // an unsent text gives true.
        return (getEvent().isSent() || !(getMessage() instanceof MediaMessage)) && !ServiceLocator.getInstance().getOptions().chat.isHideForward;
    }

    @Override
    public void execute() {
        // The result value is unboxed into a boolean, so execute defers itself by subscribing and
        // runs again when the subject emits.
        if (getResultSubject().getValue() == null) {
            getResultSubject().subscribe(value -> execute());
            return;
        }
        // The event's raw content JSON is forwarded, not a re-serialized Message as in
        // FavoriteAction.
        Companion.forward(
                getActivity(),
                getEvent().getContent().toString(),
                getRoom().getRoomId(),
                getResultSubject().getValue()
        );
    }

    /** Static form of {@link Companion#forward(Activity, String, String, boolean)} for Kotlin callers. */
    public static void forward(@NotNull Activity context, @NotNull String content, @Nullable String roomId, boolean isSecurityEnabled) {
        Companion.forward(context, content, roomId, isSecurityEnabled);
    }

    public static final class Companion {

        /**
         * Receives the downloaded file for a media forward from an encrypted room and keeps the
         * activity, room and room id needed to re-send and forward it.
         */
        static final class ForwardDownloadConsumer<T> implements Consumer {
            final Activity activity;
            final Room room;
            final String roomId;

            ForwardDownloadConsumer(Activity activity, Room room, String roomId) {
                this.activity = activity;
                this.room = room;
                this.roomId = roomId;
            }

            public final void onDownloaded(File it) {

                AppLogger.logInfo("ForwardOption", "download success:" + it.getAbsolutePath());
                // The uploader targets the original room and is configured with
                // setStoreOutgoingEvents(false) before sendMediaItems, so the setting applies to
                // this upload.
                final FileUploader fileUploader = new FileUploader((Context) this.activity, this.room);
                fileUploader.setStoreOutgoingEvents(false);
                // The listener only logs status; the progress and event callbacks are empty, so
                // forwarding is driven only by the media message callback.
                fileUploader.setUploadListener((UploadListener) (new UploadListener() {
                    @Override
                    public void onStatusChanged2(@NotNull String fileId, int status) {
                        AppLogger.logInfo("ForwardOption", "upload status:" + status);
                    }

                    @Override
                    public void onProgressChanged2(@NotNull String fileId, int progress) {
                    }

                    @Override
                    public void onEventAvailable2(@NotNull Event it, @NotNull ArrayList<String> roomIds) {
                    }
                }));
                fileUploader.setMediaMessageCallback((Function1) (new ForwardMessageFunction()));
                // A single UploadItem wraps the file Uri of the downloaded file.
                fileUploader.sendMediaItems(kotlin.collections.CollectionsKt.arrayListOf(new UploadItem[]{new UploadItem(Uri.fromFile(it))}));
            }

            @Override
            public void accept(Object o) {
                // RxJava hands the value over as Object; the cast matches the Single<File> this
                // consumer is subscribed to.
                onDownloaded((File) o);
            }

            /**
             * Kotlin Function1 of arity 1, invoked by the uploader with a MediaMessage that is
             * then serialized and forwarded.
             */
            final class ForwardMessageFunction extends Lambda implements Function1 {
                public final void forward(@NotNull MediaMessage message) {
                    String contentJson = ChatHelper.toJson(message);
                    String roomId = ForwardDownloadConsumer.this.roomId;
                    // As in Companion.forward, a null room id is replaced by the empty string
                    // before ForwardContent is built.
                    if (roomId == null) {
                        roomId = "";
                    }
                    ForwardContent content = new ForwardContent(contentJson, roomId);
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IForwardManager.class).forward(activity, (BaseForwardModel) content);
                }

                ForwardMessageFunction() {
                    super(1);
                }

                @Override
                public Object invoke(Object o) {
                    forward(
                            (MediaMessage) o
                    );
                    // A Kotlin Function1 must return a value, so Unit.INSTANCE stands in for a
                    // void result.
                    return Unit.INSTANCE;
                }
            }

        }

        static final class DownloadErrorConsumer<T> implements Consumer {
            /**
             * Stateless, so one shared instance serves every subscription.
             */
            public static final Companion.DownloadErrorConsumer INSTANCE = new Companion.DownloadErrorConsumer();

            public final void onError(Throwable it) {
                // Download failures are only logged; the user gets no further message after the
                // export toast.
                AppLogger.logErrorWithThrowable("ForwardOption", "download fail", it);
            }

            @Override
            public void accept(Object o) {
                onError((Throwable) o);
            }

            DownloadErrorConsumer() {
            }
        }

        private Companion() {
        }

        /**
         * 转发
         */
        public void forward(@NotNull Activity context, @NotNull String content, @Nullable String roomId, boolean isSecurityEnabled) {

            ISessionManager sessionManager = ServiceLocator.getInstance().getSessionManager();
            // roomId may resolve to no room; then the secret-room and encryption checks are
            // skipped, and the content is forwarded directly if the flag allows.
            Room room = sessionManager.getCurrentSession().getDataHandler().getRoom(roomId);
            if (room != null && room.getState().is_secret && !room.getState().enable_forward) {
                ToastsKt.toast(context, (CharSequence) SecurityWallHelper.INSTANCE.replaceSecurityWallName("此群是保密群，已设置禁止转发"));
                return;
            }
            // Checks run in order: secret-room policy first, then the isSecurityEnabled flag, then
            // encryption, so a refused forward never starts a download.
            if (!isSecurityEnabled) {
                ToastsKt.toast(context, (CharSequence) SecurityWallHelper.INSTANCE.replaceSecurityWallName("此文件是保密墙文件，已设置禁止转发"));
                return;
            }
            if (room != null && room.isEncrypted()) {
                // The content JSON is parsed back into a Message to tell media from non-media; a
                // non-media message in an encrypted room falls through to the direct forward.
                Message message = JsonUtils.toMessage(ChatHelper.getGson().fromJson(content, JsonElement.class));
                if (message instanceof MediaMessage) {
                    ToastsKt.toast(context, "正在导出加密文件，请稍候...");

                    ISessionManager sessionManager2 = ServiceLocator.getInstance().getSessionManager();
                    MXSession session = sessionManager2.getCurrentSession();
                    if (session != null) {
                        MXMediasCache mediasCache = session.getMediasCache();
                        if (mediasCache != null) {
                            String url = ((MediaMessage) message).getUrl();
                            String mimeType = ((MediaMessage) message).getMimeType();
                            // Only file, image and video messages supply their file field to
                            // downloadMedia; any other media type passes null.
                            Single<File> download = MatrixMediaKt.downloadMedia(mediasCache, url, mimeType,
                                    message instanceof FileMessage
                                            ? ((FileMessage) message).file
                                            : (message instanceof ImageMessage
                                            ? ((ImageMessage) message).file
                                            : (message instanceof VideoMessage
                                            ? ((VideoMessage) message).file : null)));

                            if (download != null) {
                                // The download runs asynchronously; forward returns at once, and
                                // success continues in ForwardDownloadConsumer.
                                download.subscribe((Consumer) (new ForwardDownloadConsumer(context, room, roomId)), (Consumer) DownloadErrorConsumer.INSTANCE);
                            }
                        }
                    }
                    // Returns even when the session, cache or download is missing, so a media
                    // message from an encrypted room is never forwarded directly.
                    return;
                }
            }
            if (roomId == null) {
                roomId = "";
            }
            ForwardContent forwardContent = new ForwardContent(content, roomId);
            com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(IForwardManager.class).forward(context, (BaseForwardModel) forwardContent);
        }
    }
}
