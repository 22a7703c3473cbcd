/*
 * Search row of fixed type "netdisk" wrapping one required SpaceFile. The getter returns that same
 * object, not a copy.
 */
package com.syvonix.finochat.finosearch.model;

import com.syvonix.finochat.model.space.SpaceFile;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class NetdiskResult extends SearchItem {

    @NotNull
    private final SpaceFile file;

    public NetdiskResult(@NotNull SpaceFile spaceFile) {

        super("netdisk");
        Intrinsics.checkParameterIsNotNull(spaceFile, "spaceFile");
        this.file = spaceFile;
    }

    @NotNull
    public final SpaceFile getFile() {
        return file;
    }
}
