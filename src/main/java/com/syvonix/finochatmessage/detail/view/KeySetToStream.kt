/*
 * Flattens a key set into an Observable that emits each key in the set's iteration order.
 */
package com.syvonix.finochatmessage.detail.view

import io.reactivex.Observable
import io.reactivex.functions.Function

internal object KeySetToStream : Function<Set<String>, Observable<String>> {

    override fun apply(it: Set<String>): Observable<String> {
        return Observable.fromIterable(it)
    }
}
