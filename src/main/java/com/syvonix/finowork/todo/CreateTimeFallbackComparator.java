package com.syvonix.finowork.todo;

import com.syvonix.finowork.model.Todo;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class CreateTimeFallbackComparator<T> implements Comparator<T> {
    final Comparator previous;

    public CreateTimeFallbackComparator(Comparator comparator) {
        this.previous = comparator;
    }

    @Override
    public final int compare(T t1, T t2) {
        int compare = this.previous.compare(t1, t2);
        // Passing t2's time first reverses the order. Kotlin's compareValues ranks null below any
        // non-null value.
        return compare != 0 ? compare : ComparisonsKt.compareValues((Comparable) ((Todo) t2).getOwnership().getCreate_time(), (Comparable) ((Todo) t1).getOwnership().getCreate_time());
    }
}
