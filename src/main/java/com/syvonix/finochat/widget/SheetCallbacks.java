/*
 * Adapts a bottom-sheet listener to two optional Kotlin callbacks, one fired when a menu item is
 * chosen and one fired when the sheet is dismissed. A null callback means that event is ignored,
 * and sheet-shown events are always ignored.
 */
package com.syvonix.finochat.widget;

import android.view.MenuItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SheetCallbacks implements com.kennyc.bottomsheet.BottomSheetListener {

    /**
     * Called on dismissal, not on item selection, with the sheet, its object and the position the
     * sheet reports.
     */
    private final Function3<com.kennyc.bottomsheet.BottomSheet, Object, Integer, Unit> itemClickListener;
    private final Function3<com.kennyc.bottomsheet.BottomSheet, MenuItem, Object, Unit> menuItemClickListener;

    public SheetCallbacks() {
        this(null ,null);
    }

    public SheetCallbacks(@Nullable Function3<? super com.kennyc.bottomsheet.BottomSheet, Object, ? super Integer, Unit> itemClickListener,
                          @Nullable Function3<? super com.kennyc.bottomsheet.BottomSheet, ? super MenuItem, Object, Unit> menuItemClickListener) {
        // Unchecked casts drop the wildcards so each field has one fixed function type.
        this.itemClickListener = (Function3<com.kennyc.bottomsheet.BottomSheet, Object, Integer, Unit>) itemClickListener;
        this.menuItemClickListener =(Function3<com.kennyc.bottomsheet.BottomSheet, MenuItem, Object, Unit>) menuItemClickListener;
    }

    public SheetCallbacks(Function3 itemClickListener, Function3 menuItemClickListener,
                          int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Mask bit 1 replaces the first callback with null and bit 2 the second; mask 3 gives the
        // same result as the no-argument constructor, and the marker argument is ignored.
        this((mask & 1) != 0 ? null : itemClickListener, (mask & 2) != 0 ? null : menuItemClickListener);
    }

    @Override
    public void onSheetItemSelected(@NotNull com.kennyc.bottomsheet.BottomSheet sheet, @NotNull MenuItem item, @Nullable Object object) {
        // Read into a local once, then null-checked before invoking.
        Function3<com.kennyc.bottomsheet.BottomSheet, MenuItem, Object, Unit> menuItemClickListener = this.menuItemClickListener;
        if (menuItemClickListener != null) {
            menuItemClickListener.invoke(sheet, item, object);
        }
    }

    @Override
    public void onSheetShown(@NotNull com.kennyc.bottomsheet.BottomSheet sheet, @Nullable Object object) {
    }

    @Override
    public void onSheetDismissed(@NotNull com.kennyc.bottomsheet.BottomSheet sheet, @Nullable Object object, int position) {
        Function3<com.kennyc.bottomsheet.BottomSheet, Object, Integer, Unit> listener = this.itemClickListener;
        if (listener != null) {
            listener.invoke(sheet, object, position);
        }
    }
}
