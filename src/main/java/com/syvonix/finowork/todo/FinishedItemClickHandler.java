package com.syvonix.finowork.todo;

import com.syvonix.finowork.model.Todo;

import d.g.a.q;
import d.g.b.j;
import d.g.b.Intrinsics;
import d.g.b.Reflection;
import d.j.d_2;
import d.Unit;

import org.jetbrains.annotations.NotNull;

final class FinishedItemClickHandler extends j implements q {
    public static final FinishedItemClickHandler INSTANCE = new FinishedItemClickHandler();

    FinishedItemClickHandler() {
        super(3);
    }

    @Override
    public Object a(Object obj, Object obj2, Object obj3) {
        dispatchItemClick((TodoListActivity.TodoViewHolder) obj, (Todo) obj2, ((Number) obj3).intValue());
        return Unit.a;
    }

    @Override
    public final String getName() {
        return "onItemClick";
    }

    @Override
    public final String getSignature() {
        return "onItemClick(Lcom/syvonix/finowork/model/Todo;I)V";
    }

    @Override
    @NotNull
    public final d_2 getOwner() {
        return Reflection.a(TodoListActivity.TodoViewHolder.class);
    }

    public final void dispatchItemClick(@NotNull TodoListActivity.TodoViewHolder p1, @NotNull Todo p2, int position) {
        Intrinsics.b(p1, "p1");
        Intrinsics.b(p2, "p2");
        p1.onItemClick(p2, position);
    }
}
