/*
 * Runs the action behind a chosen bottom sheet item. The item's id is read as an index into the
 * shared list of title and action pairs, and the action in that pair is invoked. The list is held
 * by reference, so it must keep the order it had when the items were numbered.
 */
package com.syvonix.finochat.modules.common.adapter;

import android.view.MenuItem;

import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MenuItemClickAction extends Lambda implements Function3 {
    final List actionsAndTitles;

    MenuItemClickAction(List actionsAndTitles2) {
        super(3);
        this.actionsAndTitles = actionsAndTitles2;
    }

    @Override
    public Object invoke(Object sheet, Object item, Object extra) {
        this.onMenuItemClick(
                ((com.kennyc.bottomsheet.BottomSheet) sheet),
                (MenuItem) item,
                extra);
        return Unit.INSTANCE;
    }

    public final void onMenuItemClick(@NotNull com.kennyc.bottomsheet.BottomSheet bottomSheet, @NotNull MenuItem menuItem,
                                      @Nullable Object extra) {
        // An id outside the list's range makes List.get throw; for example, id 2 in a two-entry
        // list.
        Function0 action = (Function0) ((Pair) this.actionsAndTitles.get(menuItem.getItemId())).getSecond();
        action.invoke();
    }
}
