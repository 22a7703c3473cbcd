/*
 * An RxJava predicate that passes only non-empty strings. The QR chain uses it to drop the empty
 * result of a failed decode, so no menu entry is added.
 */
package com.syvonix.finochatmessage.chat.adapter;

import android.text.TextUtils;

import io.reactivex.functions.Predicate;

import org.jetbrains.annotations.NotNull;

final class NonEmptyPredicate<T> implements Predicate {
    public static final NonEmptyPredicate INSTANCE = new NonEmptyPredicate();

    public final boolean isNotEmpty(@NotNull String it) {
        return !TextUtils.isEmpty((CharSequence)it);
    }

    @Override
    public boolean test(Object o) {
        return isNotEmpty((String) o);
    }
}
