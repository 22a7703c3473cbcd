package com.syvonix.finowork.todo;

import android.arch.lifecycle.m;

import com.syvonix.finowork.model.Todo;

import d.b.j;
import d.g.b.Intrinsics;

import io.b.d.f;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TodoListLoadedConsumer<T> implements f {
    final TodoListActivity activity;

    TodoListLoadedConsumer(TodoListActivity todoListActivity) {
        this.activity = todoListActivity;
    }

    public final void onTodoListLoaded(List<Todo> list) {
        Intrinsics.a(list, "it");
        // true: unfinished, false: finished (status 3)
        Map<Boolean, List<Todo>> grouped = new LinkedHashMap<>();
        for (Todo todo : list) {
            Integer status = todo.getOwnership().getStatus();
            // A null status counts as unfinished.
            Boolean unfinished = status == null || status.intValue() != 3;
            List<Todo> group = grouped.get(unfinished);
            if (group == null) {
                group = new ArrayList<>();
                grouped.put(unfinished, group);
            }
            group.add(todo);
        }
        m unfinishedTodos = TodoListActivity.getUnfinishedTodos(this.activity);
        List unfinishedGroup = grouped.get(true);
        List list2;
        if (unfinishedGroup != null) {
            Comparator remindTimeFlagComparator = new RemindTimeFlagComparator(this);
            Comparator remindTimeComparator = new RemindTimeComparator(remindTimeFlagComparator, this);
            // Order: remind-time presence, then ascending remind time, then newest created.
            list2 = j.a((Iterable) unfinishedGroup, (Comparator) new CreateTimeFallbackComparator(remindTimeComparator));
            if (list2 == null) {
                list2 = j.a();
            }
        } else {
            list2 = j.a();
        }
        unfinishedTodos.b(list2);
        m finishedTodos = TodoListActivity.getFinishedTodos(this.activity);
        List finishedGroup = grouped.get(false);
        List list4;
        if (finishedGroup == null || (list4 = j.a((Iterable) finishedGroup, (Comparator) new CreateTimeDescComparator())) == null) {
            list4 = j.a();
        }
        finishedTodos.b(list4);
    }

    @Override
    public void accept(Object t) {
        onTodoListLoaded((List) t);
    }
}
