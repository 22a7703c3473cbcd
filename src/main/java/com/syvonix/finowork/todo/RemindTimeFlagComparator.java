package com.syvonix.finowork.todo;

import com.syvonix.finowork.model.Todo;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class RemindTimeFlagComparator<T> implements Comparator<T> {
    final TodoListLoadedConsumer consumer;

    public RemindTimeFlagComparator(TodoListLoadedConsumer todoListLoadedConsumer) {
        this.consumer = todoListLoadedConsumer;
    }

    @Override
    public final int compare(T t1, T t2) {
        // when sorting by remind time, todos that have one come first
        Comparable hasRemindTime = (Comparable) Boolean.valueOf(Intrinsics.areEqual((Object) (String) TodoListActivity.getSortBy(this.consumer.activity).getValue(), (Object) "remindTime") && ((Todo) t2).getOwnership().getFinish_time() > 0L);
        // t2's flag is passed first, so true sorts before false even though Boolean order puts
        // false below true. Example: t1 has finish time 100 and t2 has 0, so compareValues(false,
        // true) is negative and t1 comes first. In createTime mode both flags are false and the
        // result is 0.
        return ComparisonsKt.compareValues(hasRemindTime, (Comparable) Boolean.valueOf(Intrinsics.areEqual((Object) (String) TodoListActivity.getSortBy(this.consumer.activity).getValue(), (Object) "remindTime") && ((Todo) t1).getOwnership().getFinish_time() > 0L));
    }
}
