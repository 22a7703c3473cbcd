package com.syvonix.finochat.finosearch.model;

import com.syvonix.finochat.model.space.SpaceFile;

import d.g.b.l;

import org.jetbrains.annotations.NotNull;

/**
 * Result row for a netdisk file; type is always "netdisk".
 */
public final class NetdiskResult extends SearchItem {

    @NotNull
    private final SpaceFile file;

    public NetdiskResult(@NotNull SpaceFile spaceFile) {

        super("netdisk");
        l.b(spaceFile, "spaceFile");
        this.file = spaceFile;
    }

    @NotNull
    public final SpaceFile getFile() {
        return file;
    }
}
