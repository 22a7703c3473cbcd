/*
 * Base for menu actions that report a Boolean outcome through a BehaviorSubject created at
 * construction, which callers reach via getResultSubject. It also decides whether a media message
 * still needs uploading.
 */
package com.syvonix.finochatmessage.chat.action;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.rest.model.message.Message;

import com.syvonix.finochat.repository.matrix.MessageFlagsKt;

public abstract class ResultAction extends MenuAction {

    @NotNull
    private io.reactivex.subjects.BehaviorSubject<Boolean> resultSubject;

    public ResultAction(@NotNull Event event, @NotNull Message message) {
        super(event, message);
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(message, "message");


        io.reactivex.subjects.BehaviorSubject<Boolean> subject = io.reactivex.subjects.BehaviorSubject.create();

        resultSubject = subject;
    }

    @NotNull
    public final io.reactivex.subjects.BehaviorSubject<Boolean> getResultSubject() {
        return resultSubject;
    }

    public final boolean needsUpload() {
        // True only for a MediaMessage that carries flag 2, that shouldShow accepts, and whose URL
        // does not start with "mxc:" (case-sensitive). Example: a flagged media message at
        // "mxc:abc" gives false.
        return getMessage() instanceof MediaMessage && MessageFlagsKt.hasFlag(getMessage(), 2) && shouldShow() && !kotlin.text.StringsKt.startsWith(((MediaMessage) getMessage()).getUrl(), "mxc:", false);
    }

}
