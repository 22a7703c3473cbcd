package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import com.syvonix.finochat.finocontacts.contact.tags.ordinary.b.TagItemPlaceholder;

import d.g.b.Intrinsics;

import io.b.d.Predicate;

import org.jetbrains.annotations.NotNull;

public final class TagsChangedFilter<T> implements Predicate<Object> {
    public static final TagsChangedFilter INSTANCE = new TagsChangedFilter();

    @Override
    public final boolean test(@NotNull Object it) {
        Intrinsics.b(it, "it");
        // Passes only TagItemPlaceholder events, so the following cast cannot fail.
        return it instanceof TagItemPlaceholder;
    }
}
