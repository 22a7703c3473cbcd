/*
 * Rx predicate that passes only TagType events, so TagsTypesFragment can cast the bus stream to
 * TagType before choosing which lists to refresh; a null event fails the Kotlin parameter check
 * with an exception.
 */
package com.syvonix.finochat.finocontacts.contact.tags.ordinary.views;

import com.syvonix.finochat.finocontacts.contact.tags.ordinary.b.TagType;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

public final class TagsTypeChangedFilter<T> implements Predicate<Object> {
    public static final TagsTypeChangedFilter INSTANCE = new TagsTypeChangedFilter();

    @Override
    public final boolean test(@NotNull Object it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it instanceof TagType;
    }
}
