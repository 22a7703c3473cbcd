/*
 * Success callback for the background remark save that RemarkManager.getRemark starts; it posts a
 * ContactsUpdateEvent with enabled false to the shared RxBus.
 */
package com.syvonix.finochat.repository.cache;

import com.syvonix.finochat.repository.event.ContactsUpdateEvent;
import com.syvonix.finochat.repository.event.RxBus;

import io.reactivex.functions.Action;

final class RemarkSavedAction implements Action {

    public static final RemarkSavedAction INSTANCE = new RemarkSavedAction();

    @Override
    public final void run() {
        RxBus.instance.post(new ContactsUpdateEvent(false));
    }

}
