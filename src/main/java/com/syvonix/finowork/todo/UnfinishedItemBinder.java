package com.syvonix.finowork.todo;

import com.syvonix.finowork.model.Todo;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

final class UnfinishedItemBinder extends Lambda implements Function3 {
    public static final UnfinishedItemBinder INSTANCE = new UnfinishedItemBinder();

    UnfinishedItemBinder() {
        super(3);
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3) {
        // The position arrives boxed as a Number and is unwrapped, but the binding does not read
        // it.
        bindUnfinished((TodoListActivity.TodoViewHolder) obj, (Todo) obj2, ((Number) obj3).intValue());
        return Unit.INSTANCE;
    }

    public final void bindUnfinished(@NotNull TodoListActivity.TodoViewHolder holder, @NotNull Todo data, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "$receiver");
        Intrinsics.checkParameterIsNotNull(data, "data");
        holder.bind(data, false);
    }
}
