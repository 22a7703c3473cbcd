/*
 * Wraps each text value in a single-item Observable, so a switchMap using it passes every
 * debounced query through unchanged as its own emission.
 */
package com.syvonix.finochat.finocontacts.contact.forward.view;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;

final class TextToObservable<T, R> implements Function<CharSequence, Observable<CharSequence>> {
    public static final TextToObservable instance = new TextToObservable();

    TextToObservable() {
    }

    @NotNull
    @Override
    public final Observable<CharSequence> apply(@NotNull CharSequence charSequence) {
        return Observable.just(charSequence);
    }
}
