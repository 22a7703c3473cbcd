/*
 * Action behind the cancelled-call redial link. run posts a StartIpCallEvent on RxBus that asks
 * for video only when the stored flag equals "1"; null or any other value asks for voice.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import com.syvonix.finochat.repository.event.RxBus;
import com.syvonix.finochatmessage.chat.action.StartIpCallEvent;
import kotlin.text.StringsKt;
import io.reactivex.functions.Action;

final class CallRedialOnCancel implements Action {
 final String isVideoCall;

    CallRedialOnCancel(String isVideoCall) {
        this.isVideoCall = isVideoCall;
    }

    @Override
    public final void run() {
        RxBus.instance.post(new StartIpCallEvent(StringsKt.equals(isVideoCall, "1", false)));
    }
}
