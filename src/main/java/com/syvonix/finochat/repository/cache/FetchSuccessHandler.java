/*
 * Success callback for ContactManager.refreshContact. ContactSaver has already stored the contacts
 * when this runs, so it only logs and ignores the value.
 */
package com.syvonix.finochat.repository.cache;

import com.syvonix.finochat.model.db.GroupBusiness;
import com.syvonix.finochat.util.AppLogger;

import io.reactivex.functions.Consumer;

final class FetchSuccessHandler<T> implements Consumer {

    public static final FetchSuccessHandler INSTANCE = new FetchSuccessHandler();

    public final void logSuccess(GroupBusiness g) {
        AppLogger.logger.logInfo("ContactManager", "fetch contact success");
    }

    @Override
    public void accept(Object value) {
        this.logSuccess((GroupBusiness)value);
    }

}
