package com.syvonix.finowork.todo;

import com.syvonix.finowork.model.Todo;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

/**
 * Newest first, by create time; used for the finished list.
 */
public final class CreateTimeDescComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t1, T t2) {
        return ComparisonsKt.compareValues((Comparable) ((Todo) t2).getOwnership().getCreate_time(), (Comparable) ((Todo) t1).getOwnership().getCreate_time());
    }
}
