/*
 * Groups store entries into two lists, application and applet. Each instance keeps the same two
 * lists, but their contents can change, because the getters return the held ArrayLists themselves.
 */
package com.syvonix.finowork.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class StoreFilter {
    @NotNull
    private final ArrayList<StoreResp> application;
    @NotNull
    private final ArrayList<StoreResp> applet;

    public StoreFilter() {
        // The value 3 sets both mask bits, so both lists start as new empty ArrayLists.
        this(null, null, 3, null);
    }

    /**
     * Each set bit in mask replaces the passed list with a new empty one: 1 for application, 2 for
     * applet. The marker argument is not used.
     */
    public StoreFilter(ArrayList application, ArrayList applet, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new ArrayList() : application, (mask & 2) != 0 ? new ArrayList() : applet);
    }

    public StoreFilter(@NotNull ArrayList<StoreResp> application, @NotNull ArrayList<StoreResp> applet) {
        // A null list throws here, so the getters never return null.
        Intrinsics.checkParameterIsNotNull(application, "application");
        Intrinsics.checkParameterIsNotNull(applet, "applet");
        this.application = application;
        this.applet = applet;
    }

    @NotNull
    public final ArrayList<StoreResp> getApplet() {
        return this.applet;
    }

    @NotNull
    public final ArrayList<StoreResp> getApplication() {
        return this.application;
    }
}
