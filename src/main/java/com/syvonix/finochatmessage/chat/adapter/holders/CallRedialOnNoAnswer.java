/*
 * Action behind the no-answer redial link. run posts a StartIpCallEvent to RxBus whose video flag
 * is true only for the exact string "1", so null or "0" requests a voice call.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import com.syvonix.finochat.repository.event.RxBus;
import com.syvonix.finochatmessage.chat.action.StartIpCallEvent;
import kotlin.text.StringsKt;
import io.reactivex.functions.Action;

final class CallRedialOnNoAnswer implements Action {

    final String isVideoCall;

    CallRedialOnNoAnswer(String isVideoCall) {
        this.isVideoCall = isVideoCall;
    }

    @Override
    public final void run() {
        RxBus.instance.post(new StartIpCallEvent(StringsKt.equals(isVideoCall, "1", false)));
    }
}
