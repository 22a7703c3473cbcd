/*
 * Pairs fcid with a status; fromCommentId defaults to null and can be omitted.
 */
package com.syvonix.finowork.model

data class UpdateStatusReq (val fcid:String, val status: String, val fromCommentId:String? = null)
