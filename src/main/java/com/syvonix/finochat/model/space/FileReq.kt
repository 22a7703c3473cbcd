/*
 * Describes a file by type and content; the source fields default to null and public defaults to
 * false, but from must always be passed.
 */
package com.syvonix.finochat.model.space

data class FileReq(
        val type: String,
        val content: String,
        val srcNetdiskID: String? = null,
        val from: String?,
        val srcRoom: String? = null,
        val srcPeople: String? = null,
        val public: Boolean = false
)
