/*
 * Applies a list of private-space change events to the local table, one write per file. Each
 * usable file is converted through the shared FileConverter. It is then deleted, updated or
 * inserted-or-replaced according to its event field. As in LocalFileSaver, files with an empty
 * type or empty content are skipped.
 */
package com.syvonix.finochat.netdisk.viewmodel;

import com.syvonix.finochat.model.space.SpaceFile;
import com.syvonix.finochat.repository.DatabaseHolder;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FileEventApplier extends Lambda implements Function2 {
    final FileViewModel viewModel;
    final FileConverter converter;

    FileEventApplier(FileViewModel viewModel, FileConverter converter) {
        super(2);
        this.viewModel = viewModel;
        this.converter = converter;
    }

    public final void apply(@Nullable List<SpaceFile> spaceFiles, @NotNull String spaceType) {
        // A null or empty list writes nothing.
        if (spaceFiles != null && !spaceFiles.isEmpty()) {
            for (SpaceFile file : spaceFiles) {
                if (DatabaseHolder.INSTANCE.isEnabled()) {
                    continue;
                }
                if (((CharSequence) file.getType()).length() != 0) {
                    CharSequence content = file.getContent();
                    if (content == null || content.length() == 0) {
                        continue;
                    }
                    com.syvonix.finochat.model.db.SpaceFile dbFile = this.converter.convert(file, spaceType);
                    String event = file.getEvent();
                    // A null event takes the same insert-or-replace path below as "insert" and
                    // unknown events.
                    if (event != null) {
                        switch (event) {
                            case "delete":
                                // Delete and update act on the freshly converted entity, which
                                // already carries the stored space type and timestamp found by the
                                // converter.
                                FileViewModel.daoOf(this.viewModel).delete(dbFile);
                                continue;
                            case "update":
                                FileViewModel.daoOf(this.viewModel).update(dbFile);
                                continue;
                            case "insert":
                            default:
                                break;
                        }
                    }
                    // "insert" and any other event are stored as insert-or-replace.
                    FileViewModel.daoOf(this.viewModel).insertOrReplace(dbFile);
                }
            }
        }
    }

    @Override
    public Object invoke(Object o, Object o1) {
        apply((List) o, (String) o1);
        return Unit.INSTANCE;
    }
}
