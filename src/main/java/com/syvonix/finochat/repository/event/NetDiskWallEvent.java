/*
 * Bus event that pairs a net disk ID with an optional SecurityWall; publish posts it to the shared
 * RxBus.
 */
package com.syvonix.finochat.repository.event;

import com.syvonix.finochat.model.space.SecurityWall;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NetDiskWallEvent implements BusEvent {

    @NotNull
    private final String netDiskID;

    @Nullable
    private final SecurityWall securityWall;

    @NotNull
    public final String getNetDiskID() {
        return this.netDiskID;
    }

    @Nullable
    public final SecurityWall getSecurityWall() {
        return this.securityWall;
    }

    public NetDiskWallEvent(@NotNull String netDiskID, @Nullable SecurityWall securityWall) {
        // Only the ID is checked for null; a null securityWall is accepted and returned as null by
        // getSecurityWall.
        Intrinsics.checkParameterIsNotNull(netDiskID, "netDiskID");
        this.netDiskID = netDiskID;
        this.securityWall = securityWall;
    }

    public void publish() {
        BusEvent.BusEventDefaults.publish(this);
    }
}
