/*
 * Success hook of the room sync request: hands the returned list to FileSyncDispatcher under
 * "room". Stale rows of the current room are removed and the rest saved before the reload.
 */
package com.syvonix.finochat.netdisk.viewmodel;

import com.syvonix.finochat.model.space.SpaceFile;

import io.reactivex.functions.Consumer;

import java.util.List;

final class RoomFilesHandler implements Consumer {
    final FileSyncDispatcher dispatcher;

    RoomFilesHandler(FileSyncDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public final void onSuccess(List<SpaceFile> it) {
        FileSyncDispatcher dispatcher = this.dispatcher;
        dispatcher.dispatch(it, "room");
    }

    @Override
    public void accept(Object o) {
        onSuccess((List) o);
    }
}
