/*
 * Request body carrying a list of memo_ids to delete together.
 */
package com.syvonix.finowork.model

data class DeleteTodoReq(
    val memo_ids: List<String>
)
