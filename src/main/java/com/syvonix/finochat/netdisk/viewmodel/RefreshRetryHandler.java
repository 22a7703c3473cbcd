/*
 * Success consumer of the server sync: the synced list is ignored and the database is reloaded
 * instead. The screen therefore shows stored rows, including any the sync just wrote.
 */
package com.syvonix.finochat.netdisk.viewmodel;

import com.syvonix.finochat.model.space.SpaceFile;

import io.reactivex.functions.Consumer;

import java.util.List;

final class RefreshRetryHandler implements Consumer {
    final RefreshAction action;

    RefreshRetryHandler(RefreshAction action) {
        this.action = action;
    }

    public final void retry(List<SpaceFile> it) {
        this.action.execute();
    }

    @Override
    public void accept(Object o) {
        retry((List) o);
    }
}
