/*
 * Success hook of the public sync request: hands the returned list to FileSyncDispatcher under
 * "public", so cleaning and saving finish before refresh reloads the database.
 */
package com.syvonix.finochat.netdisk.viewmodel;

import com.syvonix.finochat.model.space.SpaceFile;

import io.reactivex.functions.Consumer;

import java.util.List;

final class PublicFilesHandler implements Consumer {
    final FileSyncDispatcher dispatcher;

    PublicFilesHandler(FileSyncDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public final void onSuccess(List<SpaceFile> it) {
        FileSyncDispatcher dispatcher = this.dispatcher;
        dispatcher.dispatch(it, "public");
    }

    @Override
    public void accept(Object o) {
        onSuccess((List) o);
    }
}
