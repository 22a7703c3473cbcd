/*
 * Success hook of the private sync request: passes the returned event list to FileEventApplier
 * under the "private" space type before the result moves on to refresh.
 */
package com.syvonix.finochat.netdisk.viewmodel;

import com.syvonix.finochat.model.space.SpaceFile;

import io.reactivex.functions.Consumer;

import java.util.List;

final class PrivateFilesHandler implements Consumer {
    final FileEventApplier applier;

    PrivateFilesHandler(FileEventApplier applier) {
        this.applier = applier;
    }

    public final void onSuccess(List<SpaceFile> it) {
        this.applier.apply(it, "private");
    }

    @Override
    public void accept(Object o) {
        onSuccess((List) o);
    }
}
