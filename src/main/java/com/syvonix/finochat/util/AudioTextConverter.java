/*
 * Turns an AudioMessage into text by asking the server for a transcription of its URL, and tracks
 * the outcome as a ConvertStatus. setSource must come first, since convertToText reads the message
 * URL. convertToText then reports CONVERTING at once, and later either SUCCESS with text or
 * FAILURE through the callback. The listener is read again when each result arrives, so a later
 * setSource changes who is told.
 */
package com.syvonix.finochat.util;

import android.annotation.SuppressLint;

import java.util.List;

import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.rest.model.message.AudioMessage;

import com.syvonix.finochat.api.AccountApi;
import com.syvonix.finochat.api.ApiClient;

public final class AudioTextConverter {
    /**
     * Starts as NONE; only convertToText and setState change it, and it is not reset between
     * conversions.
     */
    @NotNull
    private ConvertStatus state = ConvertStatus.NONE;
    private AudioMessage audioMessage;
    /**
     * Set only on a non-empty response; an error or an empty list leaves the text from any earlier
     * conversion in place.
     */
    @Nullable
    private String text;
    private ConvertCallback listener;

    @NotNull
    public final ConvertStatus getState() {
        return this.state;
    }

    public final void setState(@NotNull ConvertStatus state) {
        this.state = state;
    }

    @Nullable
    public final String getText() {
        return this.text;
    }

    public final void setText(@Nullable String text) {
        this.text = text;
    }

    public final void setSource(@NotNull AudioMessage audioMessage, @Nullable ConvertCallback callback) {
        this.audioMessage = audioMessage;
        this.listener = callback;
    }

    @SuppressLint("CheckResult")
    public final void convertToText() {
        // CONVERTING is sent on the calling thread before the request is made.
        this.state = ConvertStatus.CONVERTING;
        ConvertCallback listener = this.listener;
        if (listener != null) {
            listener.onConvertStatusChanged(this.state, null);
        }
        AccountApi api = ApiClient.getRetrofit().create(AccountApi.class);
        String url = this.audioMessage.url;
        // Each call makes a new request, and the callbacks fire in the order the results arrive.
        RxExtensionsKt.asyncIO(api.getTransferFiles(url)).subscribe(new Consumer<List<String>>() {
            @Override
            public void accept(List<String> list) {
                if (list == null || list.isEmpty()) {
                    AudioTextConverter.this.setState(ConvertStatus.FAILURE);
                    ConvertCallback callback = AudioTextConverter.getListener$p(AudioTextConverter.this);
                    if (callback != null) {
                        callback.onConvertStatusChanged(AudioTextConverter.this.getState(), null);
                    }
                } else {
                    // A list of only empty strings is a failure, told with no text.
                    AudioTextConverter.this.setState(ConvertStatus.SUCCESS);
                    // first non-empty result
                    String firstText = null;
                    for (String item : list) {
                        // For the list ["", "hello"] the loop skips the empty entry, and the
                        // callback gets SUCCESS with "hello".
                        if (item.length() > 0) {
                            firstText = item;
                            break;
                        }
                    }
                    if (firstText == null) {
                        AudioTextConverter.this.setState(ConvertStatus.FAILURE);
                    }
                    AudioTextConverter.this.setText(firstText);
                    ConvertCallback callback = AudioTextConverter.getListener$p(AudioTextConverter.this);
                    if (callback != null) {
                        callback.onConvertStatusChanged(AudioTextConverter.this.getState(), AudioTextConverter.this.getText());
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable it) {
                AppLogger.LogDelegate logger = AppLogger.logger;
                // Network or parse errors are only logged and reported as FAILURE; the throwable
                // is not passed to the callback.
                logger.logError("AudioTextConverter", "audioToText : " + it.getLocalizedMessage());
                AudioTextConverter.this.setState(ConvertStatus.FAILURE);
                ConvertCallback callback = AudioTextConverter.getListener$p(AudioTextConverter.this);
                if (callback != null) {
                    callback.onConvertStatusChanged(AudioTextConverter.this.getState(), null);
                }
            }
        });
    }

    /**
     * Static accessor that the anonymous consumers use to read the current listener field.
     */
    public static final ConvertCallback getListener$p(AudioTextConverter converter) {
        return converter.listener;
    }
}
