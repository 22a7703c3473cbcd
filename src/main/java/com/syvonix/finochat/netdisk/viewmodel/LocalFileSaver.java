/*
 * Writes a public or room server list into the local table. Each usable file is converted by the
 * shared FileConverter, and the whole batch is then inserted or replaced in one transaction. It
 * runs after LocalFileCleaner within FileSyncDispatcher.
 */
package com.syvonix.finochat.netdisk.viewmodel;

import com.syvonix.finochat.model.space.SpaceFile;
import com.syvonix.finochat.repository.DatabaseHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LocalFileSaver extends Lambda implements Function2 {
    final FileViewModel viewModel;
    final FileConverter converter;

    LocalFileSaver(FileViewModel viewModel, FileConverter converter) {
        super(2);
        this.viewModel = viewModel;
        this.converter = converter;
    }

    public final void save(@Nullable List<SpaceFile> spaceFiles, @NotNull String spaceType) {
        // A null or empty list skips the database entirely.
        if (spaceFiles != null && !spaceFiles.isEmpty()) {
            ArrayList<com.syvonix.finochat.model.db.SpaceFile> dbFiles = new ArrayList<>();
            for (SpaceFile file : spaceFiles) {
                if (DatabaseHolder.INSTANCE.isEnabled()) {
                    continue;
                }
                // Files without a type or without content are not stored.
                if (((CharSequence) file.getType()).length() != 0) {
                    CharSequence content = file.getContent();
                    if (content == null || content.length() == 0) {
                        continue;
                    }
                    // Each conversion queries the stored row by resource ID, so a batch of n files
                    // makes n lookups before the single write.
                    dbFiles.add(this.converter.convert(file, spaceType));
                }
            }
            // Runs with an empty batch when every file was skipped.
            FileViewModel.daoOf(this.viewModel).insertOrReplaceInTx(dbFiles);
        }
    }

    @Override
    public Object invoke(Object o, Object o1) {
        save((List) o, (String) o1);
        return Unit.INSTANCE;
    }
}
