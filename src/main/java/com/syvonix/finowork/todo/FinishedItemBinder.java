package com.syvonix.finowork.todo;

import com.syvonix.finowork.model.Todo;

import d.g.a.q;
import d.g.b.Intrinsics;
import d.g.b.Lambda;
import d.Unit;

import org.jetbrains.annotations.NotNull;

/**
 * Binds a row of the finished list; the position is ignored and the checkbox is shown as checked.
 */
final class FinishedItemBinder extends Lambda implements q {
    public static final FinishedItemBinder INSTANCE = new FinishedItemBinder();

    FinishedItemBinder() {
        super(3);
    }

    @Override
    public Object a(Object obj, Object obj2, Object obj3) {
        bindFinished((TodoListActivity.TodoViewHolder) obj, (Todo) obj2, ((Number) obj3).intValue());
        return Unit.a;
    }

    public final void bindFinished(@NotNull TodoListActivity.TodoViewHolder $receiver, @NotNull Todo data, int position) {
        Intrinsics.b($receiver, "$receiver");
        Intrinsics.b(data, "data");
        $receiver.bind(data, true);
    }
}
