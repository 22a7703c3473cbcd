package com.syvonix.finowork.todo;

import com.syvonix.finowork.model.Todo;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class RemindTimeComparator<T> implements Comparator<T> {
    final Comparator previous;
    final TodoListLoadedConsumer consumer;

    public RemindTimeComparator(Comparator comparator, TodoListLoadedConsumer todoListLoadedConsumer) {
        this.previous = comparator;
        this.consumer = todoListLoadedConsumer;
    }

    @Override
    public final int compare(T t1, T t2) {
        int compare = this.previous.compare(t1, t2);
        if (compare != 0) {
            return compare;
        }
        Comparable secondKey;
        // The sort mode is read from the activity's LiveData on every comparison, so it must not
        // change during a sort. Example: finish times 500 for t1 and 200 for t2 compare as Long
        // 500 against 200, giving a positive result, so t2 sorts first. In createTime mode both
        // keys are Integer 0 and the result is 0.
        Comparable firstKey = (Comparable) (Intrinsics.areEqual((Object) (String) TodoListActivity.getSortBy(this.consumer.activity).getValue(), (Object) "remindTime") ? (Number) Long.valueOf(((Todo) t1).getOwnership().getFinish_time()) : Integer.valueOf(0));
        if (Intrinsics.areEqual((Object) (String) TodoListActivity.getSortBy(this.consumer.activity).getValue(), (Object) "remindTime")) {
            secondKey = Long.valueOf(((Todo) t2).getOwnership().getFinish_time());
        } else {
            secondKey = Integer.valueOf(0);
        }
        return ComparisonsKt.compareValues(firstKey, secondKey);
    }
}
