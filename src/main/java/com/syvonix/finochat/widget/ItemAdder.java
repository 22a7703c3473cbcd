/*
 * Appends a FuncItem built from a type, drawable resource and label to a given list; one shared
 * singleton serves InputMenu, and invoke lets it also act as a four-argument Kotlin function.
 */
package com.syvonix.finochat.widget;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class ItemAdder extends Lambda<Unit> implements Function4<List<FuncItem>, FuncType, Integer, String, Unit> {

    public static final ItemAdder INSTANCE = new ItemAdder();

    ItemAdder() {
        // The 4 passed to Lambda is its arity, matching the four parameters of invoke.
        super(4);
    }

    public final void addItem(@NotNull List<FuncItem> items, @NotNull FuncType type, int drawable, @NotNull String name) {
        // The fourth constructor argument is left to its default value
        items.add(new FuncItem(type, drawable, name, 0, 8, null));
    }

    @Override
    public Unit invoke(List<FuncItem> funcItems, FuncType funcType, Integer integer, String string) {
        addItem(funcItems, funcType, integer, string);
        return Unit.INSTANCE;
    }
}
