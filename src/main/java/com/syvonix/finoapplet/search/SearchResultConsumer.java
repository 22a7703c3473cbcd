/*
 * Success callback for the name-search subscription: it holds the caller's action and passes each
 * delivered applet list to it, discarding the action's return value.
 */
package com.syvonix.finoapplet.search;

import com.syvonix.finoapplet.finoappletapi.Applet;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

final class SearchResultConsumer<T> implements Consumer {
    final Function action;

    @Override
    public void accept(Object input) throws Exception {
        this.deliver((List) input);
    }

    SearchResultConsumer(Function action) {
        this.action = action;
    }

    public final void deliver(List<Applet> it) throws Exception {
        // Any exception the action throws escapes accept and goes back to RxJava.
        this.action.apply(it);
    }
}
