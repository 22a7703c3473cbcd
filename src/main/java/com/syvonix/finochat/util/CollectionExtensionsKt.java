/*
 * Appends an element to an ArrayList only if no equal element, found by equals in a linear scan,
 * is already present.
 */
package com.syvonix.finochat.util;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class CollectionExtensionsKt {
    public static final <T> void addUnique(@NotNull ArrayList<T> list, T element) {
        if (list.contains(element)) {
            return;
        }
        list.add(element);
    }
}
