/*
 * Bus event that pairs a net disk ID with a list of tags, both checked for null at construction;
 * publish posts it to the shared RxBus.
 */
package com.syvonix.finochat.repository.event;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class NetDiskTagEvent implements BusEvent {

    @NotNull
    private final String netDiskID;

    @NotNull
    private final List<String> tag;

    @NotNull
    public final String getNetDiskID() {
        return this.netDiskID;
    }

    @NotNull
    public final List<String> getTag() {
        return this.tag;
    }

    public NetDiskTagEvent(@NotNull String netDiskID, @NotNull List<String> tag) {
        Intrinsics.checkParameterIsNotNull(netDiskID, "netDiskID");
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        this.netDiskID = netDiskID;
        // The list reference is kept as passed, so later changes to the caller's list show through
        // getTag.
        this.tag = tag;
    }

    public void publish() {
        BusEvent.BusEventDefaults.publish(this);
    }
}
