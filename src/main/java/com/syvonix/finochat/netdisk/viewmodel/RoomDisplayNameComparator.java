/*
 * Adapts a comparator over display-name strings into one over room items by comparing each item's
 * display name. Every element passed to compare must be a RoomItem, or the casts throw
 * ClassCastException.
 */
package com.syvonix.finochat.netdisk.viewmodel;

import com.syvonix.finochat.netdisk.viewmodel.GroupListViewModel.RoomItem;

import java.util.Comparator;

/**
 * Orders room items by their display names using the wrapped comparator.
 */
public final class RoomDisplayNameComparator<T> implements Comparator<T> {
    final Comparator comparator;

    public RoomDisplayNameComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    @Override
    public final int compare(T left, T right) {
        return comparator.compare(((RoomItem) left).getDisplayName(), ((RoomItem) right).getDisplayName());
    }
}
