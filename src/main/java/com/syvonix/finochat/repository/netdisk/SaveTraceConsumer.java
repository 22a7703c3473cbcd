/*
 * Runs after a successful save. It reports a trace with the FAVORITE operation that links the
 * source netdisk file to the new file id from the response.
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

final class SaveTraceConsumer<T> implements Consumer {
    SaveTraceConsumer(FileReq fileReq) {
        this.fileReq = fileReq;
    }

    final FileReq fileReq;

    public final void recordSave(@NotNull FileRsp spaceFile) {
        // Skipped unless the request type is a media message type and a source netdisk id exists,
        // because reportTrace needs a non-null id.
        if (SpaceFile.Companion.getMediaMessageType().contains(fileReq.getType()) && fileReq.getSrcNetdiskID() != null) {
            List<String> uploadId;
            uploadId = CollectionsKt.listOf(spaceFile.getNetDiskID());
            NetdiskRepository.instance.reportTrace(fileReq.getSrcRoom(), Operation.FAVORITE, fileReq.getSrcNetdiskID(), uploadId);
        }
    }

    @Override
    public void accept(Object o) {
        recordSave((FileRsp) o);
    }
}
