/*
 * Appends a FuncItem with the given type, icon and name to a list, used by ChatMenuBuilder for
 * every built-in menu entry.
 */
package com.syvonix.finochatmessage.chat.attach;

import com.syvonix.finochat.widget.FuncItem;
import com.syvonix.finochat.widget.FuncType;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * One shared stateless INSTANCE serves all callers.
 */
final class MenuItemAdder extends Lambda<Unit> implements Function4<List<FuncItem>, FuncType, Integer, String, Unit> {
    public static final MenuItemAdder INSTANCE = new MenuItemAdder();

    MenuItemAdder() {
        super(4);
    }

    public final void addItem(@NotNull List<FuncItem> list, @NotNull FuncType type, int iconRes, @NotNull String name) {
        Intrinsics.checkParameterIsNotNull(list, "$this$addItem");
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(name, "name");
        // Built-in entries always get item id 0, while plugin entries built in ChatMenuBuilder
        // carry their own plugin id.
        list.add(new FuncItem(type, iconRes, name, 0));
    }

    @Override
    public Unit invoke(List<FuncItem> list, FuncType type, Integer iconRes, String name) {
        // The boxed icon id is unboxed here, so passing a null Integer throws.
        addItem(list, type, ((Number) iconRes).intValue(), name);
        return Unit.INSTANCE;
    }
}
