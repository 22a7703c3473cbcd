package com.syvonix.finochat.model.jsbridge

/**
 * What a page asks fin_showPromptModal to show.
 */
data class PromptModel(
        val content: String,
        val title: String?,
        val showCancel: Boolean,
        val showConfirm: Boolean,
        val confirmAction: String?
)

/**
 * The button the user chose: "CONFIRM" or "CANCEL".
 */
data class PromptModelResp(val result: String)

/**
 * A captured image handed back to the page: its Base64 bytes, its file and its byte count.
 */
data class GlobalFeedbackResp(val base64: String, val path: String?, val size: Int)
