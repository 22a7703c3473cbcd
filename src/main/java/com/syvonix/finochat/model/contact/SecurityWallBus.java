/*
 * Holds a mutable list of strings that setList can replace; the constructor and the setter both
 * throw on null.
 */
package com.syvonix.finochat.model.contact;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class SecurityWallBus {

    @NotNull
    private ArrayList<String> list;

    public SecurityWallBus(@NotNull ArrayList<String> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        // The caller's list is stored as is, not copied, so later changes made through either
        // reference are seen by both.
        this.list = list;
    }

    @NotNull
    public final ArrayList<String> getList() {
        return list;
    }

    public final void setList(@NotNull ArrayList<String> list) {
        Intrinsics.checkParameterIsNotNull(list, "<set-?>");
        this.list = list;
    }
}
