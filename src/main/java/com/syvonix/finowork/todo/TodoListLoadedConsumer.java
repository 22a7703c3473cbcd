package com.syvonix.finowork.todo;

import android.arch.lifecycle.MutableLiveData;

import com.syvonix.finowork.model.Todo;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TodoListLoadedConsumer<T> implements Consumer {
    final TodoListActivity activity;

    TodoListLoadedConsumer(TodoListActivity todoListActivity) {
        this.activity = todoListActivity;
    }

    public final void onTodoListLoaded(List<Todo> list) {
        Intrinsics.checkExpressionValueIsNotNull(list, "it");
        // true: unfinished, false: finished (status 3)
        Map<Boolean, List<Todo>> grouped = new LinkedHashMap<>();
        for (Todo todo : list) {
            Integer status = todo.getOwnership().getStatus();
            // A null status counts as unfinished. Example: statuses 1, 2 and null all land under
            // true; only 3 lands under false.
            Boolean unfinished = status == null || status.intValue() != 3;
            List<Todo> group = grouped.get(unfinished);
            if (group == null) {
                group = new ArrayList<>();
                grouped.put(unfinished, group);
            }
            group.add(todo);
        }
        MutableLiveData unfinishedTodos = TodoListActivity.getUnfinishedTodos(this.activity);
        List unfinishedGroup = grouped.get(true);
        List sortedUnfinished;
        if (unfinishedGroup != null) {
            // A new comparator chain is built on each load. The chain holds this consumer so it
            // can read the activity's current sort mode. Example in remindTime mode: A (finish 0),
            // B (finish 500) and C (finish 200) sort as C, B, A.
            Comparator remindTimeFlagComparator = new RemindTimeFlagComparator(this);
            Comparator remindTimeComparator = new RemindTimeComparator(remindTimeFlagComparator, this);
            sortedUnfinished = CollectionsKt.sortedWith((Iterable) unfinishedGroup, (Comparator) new CreateTimeFallbackComparator(remindTimeComparator));
            if (sortedUnfinished == null) {
                sortedUnfinished = CollectionsKt.emptyList();
            }
        } else {
            sortedUnfinished = CollectionsKt.emptyList();
        }
        // The unfinished list is posted before the finished one, so unfinished observers update
        // first.
        unfinishedTodos.setValue(sortedUnfinished);
        MutableLiveData finishedTodos = TodoListActivity.getFinishedTodos(this.activity);
        List finishedGroup = grouped.get(false);
        List sortedFinished;
        if (finishedGroup == null || (sortedFinished = CollectionsKt.sortedWith((Iterable) finishedGroup, (Comparator) new CreateTimeDescComparator())) == null) {
            sortedFinished = CollectionsKt.emptyList();
        }
        finishedTodos.setValue(sortedFinished);
    }

    @Override
    public void accept(Object t) {
        onTodoListLoaded((List) t);
    }
}
