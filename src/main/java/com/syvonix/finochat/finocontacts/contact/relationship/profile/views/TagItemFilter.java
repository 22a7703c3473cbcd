/*
 * RxJava predicate, shared through INSTANCE, that keeps only UserTag items from a mixed stream; a
 * null item fails the parameter check and throws instead of returning false.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views;

import com.syvonix.finochat.finocontacts.contact.relationship.tags.data.UserTag;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

public final class TagItemFilter<T> implements Predicate<Object> {
    public static final TagItemFilter INSTANCE = new TagItemFilter();

    @Override
    public final boolean test(@NotNull Object it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it instanceof UserTag;
    }
}
