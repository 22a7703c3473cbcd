package com.syvonix.finochat.modules.common

import com.github.a.a.e_2

/**
 * Discards the page's reply to the reload request sent on becoming visible.
 */
internal object NoOpVisibleCallback : e_2 {

    override fun a(value: String?) {
    }
}
