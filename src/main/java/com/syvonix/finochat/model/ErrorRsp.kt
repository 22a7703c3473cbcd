/*
 * Error response with the same three string fields as CommonRsp.
 */
package com.syvonix.finochat.model

data class ErrorRsp(
        val errcode: String,
        val error: String,
        val service: String
)
