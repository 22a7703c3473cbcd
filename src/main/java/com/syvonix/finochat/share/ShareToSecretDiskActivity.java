/*
 * Takes content shared into the app and either saves it as a favorite through NetdiskRepository or
 * uploads it with a FileUploader. handleIntent chooses the path. "text/plain" intents go through
 * findUrl: a non-blank result is resolved by getSharedUrlObservable and saved as an "m.url"
 * message, otherwise the raw text is saved as an "m.text" message. Other intents upload the shared
 * items, and an upload listener counts completed files in sentCount and shows toasts on the UI
 * thread. The static methods let the anonymous Consumer and UploadListener classes reach the
 * activity's private members.
 */
package com.syvonix.finochat.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syvonix.finochat.model.share.SharedUrl;
import com.syvonix.finochat.model.space.FileReq;
import com.syvonix.finochat.model.space.UploadFile;
import com.syvonix.finochat.repository.netdisk.NetdiskRepository;
import com.syvonix.finochat.repository.upload.FileUploader;
import com.syvonix.finochat.repository.upload.UploadListener;
import com.syvonix.finochat.share.base.BaseShareActivity;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.ChatHelper;
import com.syvonix.finochat.util.RxExtensionsKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.anko.ToastsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.Message;
import org.gallarel.androidsdk.rest.model.message.UrlInfo;
import org.gallarel.androidsdk.rest.model.message.UrlMessage;

public final class ShareToSecretDiskActivity extends BaseShareActivity {
    // Property metadata of the lazily created file uploader
    static final KProperty[] delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(
            Reflection.getOrCreateKotlinClass(ShareToSecretDiskActivity.class), "fileUploader",
            "getFileUploader()Lcom/syvonix/finochat/repository/upload/FileUploader;"))};

    /**
     * Starts at 0 and is only ever incremented, once per upload callback with status 5. The
     * listener compares it with the number of shared items to decide when to show the has_sent
     * toast.
     */
    private int sentCount;

    /**
     * The FileUploader is built on the first getFileUploader call, with this activity as Context
     * and null as the second argument. Later calls return the same instance, so the listener set
     * in uploadFiles and the sendMediaItems call act on one uploader.
     */
    private final Lazy uploaderLazy = LazyKt.lazy((Function0) new Function0() {
        @NotNull
        public final FileUploader createUploader() {
            return new FileUploader((Context) ShareToSecretDiskActivity.this, null);
        }

        @Override
        public Object invoke() {
            return createUploader();
        }
    });

    /**
     * The description fills both body and info.description, and the full URL string fills both
     * info.domain and info.url.
     */
    private final UrlMessage buildUrlMessage(SharedUrl url) {
        UrlMessage message = new UrlMessage();
        message.msgtype = "m.url";
        message.body = url.getDescription();
        message.info = new UrlInfo();
        message.info.title = url.getTitle();
        message.info.description = url.getDescription();
        message.info.domain = url.getUrl();
        message.info.url = url.getUrl();
        message.info.image = url.getImageUrl();
        message.info.source = url.getSource();
        return message;
    }

    /**
     * Static accessor used by the fetchSharedUrl consumer; the accessors below serve the same
     * purpose for the other anonymous classes.
     */
    public static final UrlMessage convertUrl(ShareToSecretDiskActivity activity, SharedUrl url) {
        return activity.buildUrlMessage(url);
    }

    /**
     * Goes through sendMessage, so forwarding a message also finishes the activity.
     */
    public static final void forwardMessage(ShareToSecretDiskActivity activity, Message message) {
        activity.sendMessage(message);
    }

    /**
     * Saves the message as a favorite (favorite shows the toast for success or failure) and closes
     * the activity.
     */
    @SuppressLint({"CheckResult"})
    private final void sendMessage(Message message) {
        // The whole message is serialized with ChatHelper.toJson and sent as the FileReq content,
        // with msgtype as its type. The remaining string fields are empty, two fields are null and
        // the flag is false.
        NetdiskRepository repository = NetdiskRepository.instance;
        Context context = (Context)this;
        String msgtype = message.msgtype;
        // Throws if msgtype is null. Both message builders in this class set it, so messages from
        // this activity pass the check.
        Intrinsics.checkExpressionValueIsNotNull((Object)msgtype, "message.msgtype");
        String content = ChatHelper.toJson(message);
        repository.favorite(context, new FileReq(msgtype, content, "", "", null, null, false));
        // finish runs as soon as favorite returns; the success or failure toast is left to
        // favorite.
        this.finish();
    }

    public static final void setSentCount(ShareToSecretDiskActivity activity, int count) {
        activity.sentCount = count;
    }

    public static final int getSentCount(ShareToSecretDiskActivity activity) {
        return activity.sentCount;
    }

    public static final void shareSharedUrl(ShareToSecretDiskActivity activity, String url) {
        activity.fetchSharedUrl(url);
    }

    public static final void handleTextOf(ShareToSecretDiskActivity activity, String text) {
        activity.handleText(text);
    }

    public static final FileUploader getUploaderOf(ShareToSecretDiskActivity activity) {
        return activity.getFileUploader();
    }

    @SuppressLint({"CheckResult"})
    private final void fetchSharedUrl(String url) {
        // The consumer gets the result and the second consumer gets any error. Both failure cases
        // show favorite_failed and finish, and a valid SharedUrl is converted and saved.
        RxExtensionsKt.observableIoMain(this.getSharedUrlObservable(url)).subscribe((Consumer)(new Consumer() {
            public final void onSharedUrl(@Nullable SharedUrl sharedUrl) {
                // A null result is handled the same way as an error.
                if (sharedUrl == null) {
                    ToastsKt.toast((Context)ShareToSecretDiskActivity.this, R.string.favorite_failed);
                    ShareToSecretDiskActivity.this.finish();
                } else {
                    ShareToSecretDiskActivity.forwardMessage(ShareToSecretDiskActivity.this,
                            (Message)ShareToSecretDiskActivity.convertUrl(ShareToSecretDiskActivity.this, sharedUrl));
                }
            }

            @Override
            public void accept(Object o) {
                onSharedUrl((SharedUrl) o);
            }
        }), (Consumer)(new Consumer() {
            public final void onSharedUrlError(Throwable error) {
                ToastsKt.toast((Context)ShareToSecretDiskActivity.this, R.string.favorite_failed);
                AppLogger.LogDelegate logger = AppLogger.logger;
                Intrinsics.checkExpressionValueIsNotNull(error, "it");
                // The log carries only the localized message, not the stack trace.
                logger.logError("ShareActivity", "getSharedUrlObservable : " + error.getLocalizedMessage());
                ShareToSecretDiskActivity.this.finish();
            }

            @Override
            public void accept(Object o) {
                onSharedUrlError((Throwable) o);
            }
        }));
    }

    /**
     * The property metadata is read but not used; the value comes straight from the lazy holder.
     */
    private final FileUploader getFileUploader() {
        Lazy lazy = this.uploaderLazy;
        KProperty property = delegatedProperties[0];
        return (FileUploader) lazy.getValue();
    }

    @SuppressLint({"CheckResult"})
    private final void handleText(String text) {
        CharSequence sequence = (CharSequence)text;
        // isBlank counts empty and whitespace-only text as blank. For example, "  \n" shows
        // favorite_failed and finishes, while "hi" is saved as an "m.text" message.
        boolean blank = sequence == null || StringsKt.isBlank(sequence);
        if (blank) {
            ToastsKt.toast((Context)this, R.string.favorite_failed);
            this.finish();
        } else {
            this.sendMessage(this.buildTextMessage(text));
        }

    }

    private final Message buildTextMessage(String body) {
        Message message = new Message();
        message.msgtype = "m.text";
        message.body = body;
        return message;
    }

    @SuppressLint({"CheckResult"})
    private final void handleTextIntent() {
        // Bundle.get accepts an extra of any type, and toString turns any non-null value into
        // text. A missing intent, missing extras or missing extra all leave text null, and that
        // null is passed to findUrl.
        Intent intent = this.getIntent();
        Bundle extras;
        Object extraText;
        String text;
        if (intent != null && (extras = intent.getExtras()) != null
                && (extraText = extras.get("android.intent.extra.TEXT")) != null) {
            text = extraText.toString();
        } else {
            text = null;
        }

        // This final copy is what the anonymous consumer below can capture.
        final String sharedText = text;
        RxExtensionsKt.observableIoMain(this.findUrl(text)).subscribe((Consumer)(new Consumer() {
            // A blank or null result means no URL was found, so the original shared text is saved
            // as plain text; otherwise the found URL is resolved and saved.
            public final void handleFoundText(@Nullable String foundUrl) {
                CharSequence sequence = (CharSequence)foundUrl;
                boolean blank = sequence == null || StringsKt.isBlank(sequence);
                if (blank) {
                    ShareToSecretDiskActivity.handleTextOf(ShareToSecretDiskActivity.this, sharedText);
                } else {
                    ShareToSecretDiskActivity.shareSharedUrl(ShareToSecretDiskActivity.this, foundUrl);
                }

            }

            @Override
            public void accept(Object o) {
                handleFoundText((String) o);
            }
        }), (Consumer)FindUrlErrorConsumer.INSTANCE);
    }

    private final void uploadFiles() {
        // The list is captured by the listener, and its size is the target count for the has_sent
        // toast.
        final ArrayList files = this.getSharedDataItems();
        // The listener is set before sendMediaItems so that callbacks for this send reach it.
        this.getFileUploader().setUploadListener((UploadListener)(new UploadListener() {
            @Override
            public void onEventAvailable2(@NotNull Event event, @NotNull ArrayList<String> roomIds) {
                Intrinsics.checkParameterIsNotNull(event, "event");
                Intrinsics.checkParameterIsNotNull(roomIds, "roomIds");
            }

            @Override
            public void onProgressChanged2(@NotNull String fileId, int progress) {
                Intrinsics.checkParameterIsNotNull(fileId, "fileId");
            }

            @Override
            public void onStatusChanged2(@NotNull String fileId, int status) {
                Intrinsics.checkParameterIsNotNull(fileId, "fileId");
                ShareToSecretDiskActivity activity;
                Object action;
                // Only statuses 4 and 5 lead to a toast; any other status returns early.
                if (status != 4) {
                    if (status != 5) {
                        return;
                    }

                    activity = ShareToSecretDiskActivity.this;
                    // Example: with 3 files reporting status 5, the count goes 1, 2, 3, and only
                    // the third callback shows has_sent. A file reporting status 4 never
                    // increments the count, so in that case, or when files is null, has_sent is
                    // never shown.
                    ShareToSecretDiskActivity.setSentCount(activity, ShareToSecretDiskActivity.getSentCount(activity) + 1);
                    int sent = ShareToSecretDiskActivity.getSentCount(ShareToSecretDiskActivity.this);
                    ArrayList list = files;
                    if (list != null && sent == list.size()) {
                        activity = ShareToSecretDiskActivity.this;
                        action = new Runnable() {
                            @Override
                            public final void run() {
                                ToastsKt.toast((Context)ShareToSecretDiskActivity.this, R.string.has_sent);
                            }
                        };
                    } else {
                        return;
                    }
                } else {
                    // Linear search for the first uploader entry whose id equals fileId; areEqual
                    // also handles null ids. When nothing matches, match ends up null.
                    Iterator iterator = ((Iterable)ShareToSecretDiskActivity.getUploaderOf(ShareToSecretDiskActivity.this)
                            .getUploadFileList()).iterator();
                    Object match;
                    do {
                        if (!iterator.hasNext()) {
                            match = null;
                            break;
                        }

                        match = iterator.next();
                    } while (!Intrinsics.areEqual((Object)((UploadFile)match).getId(), (Object)fileId));

                    UploadFile file = (UploadFile)match;
                    Integer rspCode;
                    if (file != null) {
                        rspCode = file.getRspCode();
                    } else {
                        rspCode = null;
                    }

                    // Only response code 406 shows the storage-full tip. Any other code, a missing
                    // code or a file that was not found shows send_failure.
                    if (rspCode != null && rspCode.intValue() == 406) {
                        action = new Runnable() {
                            @Override
                            public final void run() {
                                ToastsKt.toast((Context)ShareToSecretDiskActivity.this, R.string.fc_storage_is_full_tip);
                            }
                        };
                    } else {
                        action = new Runnable() {
                            @Override
                            public final void run() {
                                ToastsKt.toast((Context)ShareToSecretDiskActivity.this, R.string.send_failure);
                            }
                        };
                    }

                    activity = ShareToSecretDiskActivity.this;
                }

                // runOnUiThread runs the toast at once when already on the UI thread and posts it
                // otherwise.
                activity.runOnUiThread((Runnable)action);
            }
        }));
        this.getFileUploader().sendMediaItems(files);
        // finish is called straight after sendMediaItems returns, so later upload callbacks arrive
        // after it.
        this.finish();
    }

    @Override
    public void handleIntent() {
        Intent intent = this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull((Object)intent, "intent");
        // The match must be exact, so a type such as "text/html" or a null type goes to the item
        // branches. With no shared items, the activity finishes without a toast.
        if (Intrinsics.areEqual((Object)intent.getType(), (Object)"text/plain")) {
            this.handleTextIntent();
        } else if (!this.hasSharedItems()) {
            this.finish();
        } else {
            this.uploadFiles();
        }

    }
}
