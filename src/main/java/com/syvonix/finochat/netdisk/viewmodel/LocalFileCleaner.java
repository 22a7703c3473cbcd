/*
 * Removes stored rows of a public or room space that no longer appear in a fresh server list. It
 * reads stored rows through the same query that feeds the screen and collects the response's
 * netdisk IDs. Each stored row's resource ID is then checked against those IDs. Missing rows are
 * deleted in one transaction, except in the public space, where a missing row found again by
 * resource ID is only marked not public and updated.
 */
package com.syvonix.finochat.netdisk.viewmodel;

import com.syvonix.finochat.model.db.SpaceFileDao;
import com.syvonix.finochat.model.space.SpaceFile;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class LocalFileCleaner extends Lambda implements Function2 {
    final FileViewModel viewModel;

    LocalFileCleaner(FileViewModel viewModel) {
        super(2);
        this.viewModel = viewModel;
    }

    public final void clean(@NotNull List<SpaceFile> spaceFiles, @NotNull String spaceType) {
        List<com.syvonix.finochat.model.db.SpaceFile> localFiles = FileViewModel.dbFilesOf(this.viewModel, spaceType);
        // A null result (from an unknown type) or an empty one means there is nothing to compare,
        // and the response is not read.
        if (localFiles != null && !localFiles.isEmpty()) {
            // This is a plain list, so each contains check below scans every remote ID.
            List<String> remoteIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(spaceFiles, 10));
            for (SpaceFile file : spaceFiles) {
                remoteIds.add(file.getNetdiskID());
            }
            ArrayList<com.syvonix.finochat.model.db.SpaceFile> result = new ArrayList<>();
            for (com.syvonix.finochat.model.db.SpaceFile file : localFiles) {
                // Example: stored rows A, B and C against a response of A and C leave B as
                // missing.
                if (!remoteIds.contains(file.getResourceID())) {
                    // A public file that is gone from the remote list is only marked as not public.
                    if ("public".equals(spaceType)) {
                        com.syvonix.finochat.model.db.SpaceFile stored = (com.syvonix.finochat.model.db.SpaceFile) FileViewModel.daoOf(this.viewModel)
                                .queryBuilder().where(SpaceFileDao.Properties.ResourceID.eq(file.getResourceID()))
                                .unique();
                        if (stored != null) {
                            stored.setIsPublic(false);
                            FileViewModel.daoOf(this.viewModel).update(stored);
                            continue;
                        }
                    }
                    result.add(file);
                }
            }
            // Unpublished rows never enter result, so they stay stored.
            FileViewModel.daoOf(this.viewModel).deleteInTx(result);
        }
    }

    @Override
    public Object invoke(Object o, Object o1) {
        clean((List) o, (String) o1);
        return Unit.INSTANCE;
    }
}
