/*
 * Success consumer for RemarkManager.refreshRemarks. It takes the map of user IDs to remarks
 * loaded from the API, makes it RemarkManager's cache, and then posts a ContactsUpdateEvent with
 * enabled false to the shared RxBus.
 */
package com.syvonix.finochat.repository.cache;

import com.syvonix.finochat.model.contact.Remark;
import com.syvonix.finochat.repository.event.ContactsUpdateEvent;
import com.syvonix.finochat.repository.event.RxBus;

import io.reactivex.functions.Consumer;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

final class RemarksLoadedHandler<T> implements Consumer {
    public static final RemarksLoadedHandler INSTANCE
            = new RemarksLoadedHandler();

    public final void onRemarksLoaded(Map<String, Remark> it) {
        RemarkManager manager = RemarkManager.instance;
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        // A mutable copy is stored so that RemarkPutAction can later put entries into it; the
        // previous cache is discarded as a whole.
        RemarkManager.setRemarks(manager, MapsKt.toMutableMap(it));
        RxBus bus = RxBus.instance;
        ContactsUpdateEvent event = new ContactsUpdateEvent(false);
        bus.post(event);
    }

    @Override
    public void accept(Object value) {
        this.onRemarksLoaded((Map) value);
    }
}
