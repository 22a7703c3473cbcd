/*
 * RxJava predicate that drops empty strings and keeps every other string, including
 * whitespace-only ones.
 */
package com.syvonix.finochatmessage.detail.view

import android.text.TextUtils
import io.reactivex.functions.Predicate

internal object NonEmptyStringFilter : Predicate<String> {

    override fun test(s: String): Boolean {
        return !TextUtils.isEmpty(s)
    }
}
