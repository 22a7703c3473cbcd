/*
 * Starts a room call again through the callback's session once unknown devices are verified;
 * invoke runs it and returns Unit.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views;

import com.syvonix.finochat.finocontacts.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.gallarel.androidsdk.rest.callback.ApiCallback;

final class CreateCallAction extends Lambda implements Function0 {
    final IpCallCallback callback;

    CreateCallAction(IpCallCallback callback) {
        super(0);
        this.callback = callback;
    }

    /**
     * Video is requested only when the clicked view is video_call; the same callback gets the
     * result, so a new failure is handled as before.
     */
    public final void createCall() {
        this.callback.activity.getSession().mCallsManager.createCallInRoom(this.callback.activity.getRoomId(), this.callback.view.getId() == R.id.video_call, (ApiCallback) this.callback);
    }

    @Override
    public Object invoke() {
        this.createCall();
        return Unit.INSTANCE;
    }
}
