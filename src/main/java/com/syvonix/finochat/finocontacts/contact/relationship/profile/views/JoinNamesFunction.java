/*
 * RxJava mapper, shared through INSTANCE, that joins a list of names into one string.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Function;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class JoinNamesFunction<T, R> implements Function<T, R> {
    public static final JoinNamesFunction INSTANCE = new JoinNamesFunction();

    @NotNull
    public final String joinWithComma(@NotNull List<String> it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        // Uses a full-width comma, no prefix or suffix, and a limit of -1, which means no
        // truncation, so "..." is never added; ["a","b"] gives "a，b" and an empty list gives "".
        return CollectionsKt.joinToString((Iterable) it, (CharSequence) "，", "", "", -1, "...", null);
    }

    @Override
    public Object apply(Object t) {
        return this.joinWithComma((List) t);
    }
}
