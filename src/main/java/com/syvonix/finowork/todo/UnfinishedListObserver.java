package com.syvonix.finowork.todo;

import com.syvonix.finochat.util.ViewExtensionsKt;
import com.syvonix.finochat.modules.base.MultiTypeAdapter2;
import com.syvonix.finowork.model.Todo;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import java.util.List;

import me.bakumon.statuslayoutmanager.library.StatusLayoutManager;

final class UnfinishedListObserver extends Lambda implements Function1 {
    final MultiTypeAdapter2 adapter;
    final TodoListActivity activity;
    final StatusLayoutManager statusLayout;

    UnfinishedListObserver(MultiTypeAdapter2 adapter, TodoListActivity todoListActivity, StatusLayoutManager statusLayoutManager) {
        super(1);
        this.adapter = adapter;
        this.activity = todoListActivity;
        this.statusLayout = statusLayoutManager;
    }

    public final void updateList(List<Todo> list) {
        this.adapter.submitList(list);
        // This runs after submitList so the status reflects the list just submitted. The isEmpty
        // flag alone decides which view the status layout shows.
        ViewExtensionsKt.showStatus(this.statusLayout, list.isEmpty());
    }

    @Override
    public Object invoke(Object obj) {
        updateList((List) obj);
        return Unit.INSTANCE;
    }
}
