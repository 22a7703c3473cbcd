/*
 * Bridge callback that ignores the page's reply to the reload request.
 */
package com.syvonix.finochat.modules.common

import com.github.lzyzsd.jsbridge.CallBackFunction

internal object NoOpReloadCallback : CallBackFunction {
    override fun onCallBack(value: String?) {

    }
}
