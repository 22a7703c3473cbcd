/*
 * RxJava filter that passes only non-empty strings: test casts its argument to String and returns
 * true unless TextUtils.isEmpty reports it empty.
 */
package com.syvonix.finochatmessage.chat.action;

import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

final class NonEmptyPredicate<T> implements io.reactivex.functions.Predicate {

  public static final NonEmptyPredicate NON_EMPTY = new NonEmptyPredicate();

  public final boolean isNotEmpty(@NotNull String it) {
    // A null string throws here instead of counting as empty.
    Intrinsics.checkParameterIsNotNull(it, "it");
    return !TextUtils.isEmpty((CharSequence)it);
  }

  @Override
  public boolean test(Object o) {
    return isNotEmpty((String)o);
  }
}
