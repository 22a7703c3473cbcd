/*
 * RxJava predicate that keeps only strings exactly equal to the m.favourite tag.
 */
package com.syvonix.finochatmessage.detail.view

import io.reactivex.functions.Predicate

internal object FavouriteTagFilter : Predicate<String> {

    override fun test(it: String): Boolean {
        return "m.favourite" == it
    }
}
