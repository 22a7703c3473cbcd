/*
 * Appends every emitted string to the list passed at construction; the caller keeps that list and
 * reads it once the stream completes.
 */
package com.syvonix.finochat.repository.room.avatar;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

final class ListAdder<T> implements Consumer<String> {
    final ArrayList list;

    ListAdder(ArrayList arrayList) {
        this.list = arrayList;
    }

    @Override
    public void accept(String str) {
        add(str);
    }

    public final void add(String it) {
        this.list.add(it);
    }
}
