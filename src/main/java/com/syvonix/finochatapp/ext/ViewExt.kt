package com.syvonix.finochatapp.ext

import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Clicks grouped into taps: each emission is how many clicks came less than 300ms apart.
 */
fun View.clicks(): Observable<Int> {
    val clicks = RxView.clicks(this).share()
    return clicks.buffer(clicks.debounce(300, TimeUnit.MILLISECONDS))
            .map { it.size }
            .observeOn(AndroidSchedulers.mainThread())
}
