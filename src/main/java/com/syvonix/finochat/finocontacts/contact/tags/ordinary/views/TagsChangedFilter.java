/*
 * Rx predicate that passes only TagItemPlaceholder events; TagsTypesFragment uses the shared
 * INSTANCE on its event bus so that each event passing it makes the fragment fetch its tags again.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import com.syvonix.finochat.finocontacts.contact.tags.ordinary.b.TagItemPlaceholder;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

public final class TagsChangedFilter<T> implements Predicate<Object> {
    public static final TagsChangedFilter INSTANCE = new TagsChangedFilter();

    @Override
    public final boolean test(@NotNull Object it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it instanceof TagItemPlaceholder;
    }
}
