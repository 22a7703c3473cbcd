/*
 * Appends every emitted batch of search results to the list given to its constructor, so
 * concatenated sources accumulate in one list that the caller reads after completion.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view;

import com.syvonix.finochat.finocontacts.contact.forward.search.SearchResult;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class ResultCollector<T> implements Consumer<List<? extends SearchResult>> {
    final ArrayList instance;

    ResultCollector(ArrayList arrayList) {
        this.instance = arrayList;
    }

    @Override
    public final void accept(@NotNull List<? extends SearchResult> list) {
        this.instance.addAll(list);
    }
}
