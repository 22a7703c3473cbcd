/*
 * Runs the two steps of a public or room sync in order. LocalFileCleaner first drops or
 * unpublishes stored rows missing from the response. LocalFileSaver then writes the response, so
 * the stored set follows the server list.
 */
package com.syvonix.finochat.netdisk.viewmodel;

import com.syvonix.finochat.model.space.SpaceFile;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class FileSyncDispatcher extends Lambda implements Function2 {
    final LocalFileCleaner cleaner;
    final LocalFileSaver saver;

    FileSyncDispatcher(LocalFileCleaner cleaner, LocalFileSaver saver) {
        super(2);
        this.cleaner = cleaner;
        this.saver = saver;
    }

    public final void dispatch(@NotNull List<SpaceFile> list, @NotNull String spaceType) {
        this.cleaner.clean(list, spaceType);
        this.saver.save(list, spaceType);
    }

    @Override
    public Object invoke(Object o1, Object o2) {
        dispatch((List) o1, (String) o2);
        return Unit.INSTANCE;
    }
}
