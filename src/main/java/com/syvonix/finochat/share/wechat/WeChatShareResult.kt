/*
 * Pairs a numeric result code with a share type; @Keep preserves both fields.
 */
package com.syvonix.finochat.share.wechat;

import android.support.annotation.Keep;

data class WeChatShareResult(
        @Keep val code: Int,
        @Keep val shareType: String
)
