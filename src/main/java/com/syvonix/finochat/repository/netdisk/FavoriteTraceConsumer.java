/*
 * Runs as a side effect after a successful favorite. It reports a FAVORITE trace that links the
 * request's source netdisk file to the file id returned in the response.
 */
package com.syvonix.finochat.repository.netdisk;

import com.syvonix.finochat.model.space.FileReq;
import com.syvonix.finochat.model.space.FileRsp;
import com.syvonix.finochat.model.space.Operation;
import com.syvonix.finochat.model.space.SpaceFile;

import kotlin.collections.CollectionsKt;

import io.reactivex.functions.Consumer;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class FavoriteTraceConsumer<T> implements Consumer {
    final FileReq fileReq;

    FavoriteTraceConsumer(FileReq fileReq) {
        this.fileReq = fileReq;
    }

    public final void recordFavorite(@NotNull FileRsp spaceFile) {
        // Both conditions must hold: the request type must be a media message type, and a source
        // netdisk id must exist because reportTrace requires a non-null id. Otherwise nothing is
        // reported.
        if (SpaceFile.Companion.getMediaMessageType().contains(fileReq.getType()) && fileReq.getSrcNetdiskID() != null) {
            List<String> uploadId;
            uploadId = CollectionsKt.listOf(spaceFile.getNetDiskID());
            NetdiskRepository.instance.reportTrace(fileReq.getSrcRoom(), Operation.FAVORITE, fileReq.getSrcNetdiskID(), uploadId);
        }
    }

    @Override
    public void accept(Object o) {
        recordFavorite((FileRsp) o);
    }
}
