package com.syvonix.finowork.todo;

import com.syvonix.finowork.model.Todo;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

final class UnfinishedItemClickHandler extends FunctionReference implements Function3 {
    public static final UnfinishedItemClickHandler INSTANCE = new UnfinishedItemClickHandler();

    UnfinishedItemClickHandler() {
        super(3);
    }

    @Override
    public Object invoke(Object obj, Object obj2, Object obj3) {
        dispatchItemClick((TodoListActivity.TodoViewHolder) obj, (Todo) obj2, ((Number) obj3).intValue());
        return Unit.INSTANCE;
    }

    /**
     * This override and the two that follow return metadata about the referenced onItemClick
     * member; invoke never reads them.
     */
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
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(TodoListActivity.TodoViewHolder.class);
    }

    public final void dispatchItemClick(@NotNull TodoListActivity.TodoViewHolder holder, @NotNull Todo todo, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "p1");
        Intrinsics.checkParameterIsNotNull(todo, "p2");
        holder.onItemClick(todo, position);
    }
}
