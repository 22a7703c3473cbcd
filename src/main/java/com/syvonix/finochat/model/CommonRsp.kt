/*
 * Response carrying an error code, an error message and a service name, all strings.
 */
package com.syvonix.finochat.model

data class CommonRsp(
        val errcode: String,
        val error: String,
        val service: String
)
