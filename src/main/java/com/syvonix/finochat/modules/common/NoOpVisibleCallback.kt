/*
 * Bridge callback that discards the reply sent when the fragment becomes visible.
 */
package com.syvonix.finochat.modules.common

import com.github.lzyzsd.jsbridge.CallBackFunction

internal object NoOpVisibleCallback : CallBackFunction {

    override fun onCallBack(value: String?) {
    }
}
