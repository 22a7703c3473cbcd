/*
 * Carries an error code, message and service name, any of which may be null.
 */
package com.syvonix.finochat.model.space

data class CombineForwardNetdiskErrResp(val errcode: String?, val error: String?, val service: String?)
