/*
 * Wraps the single netDiskID string returned as a response.
 */
package com.syvonix.finochat.model.space

data class FileRsp(val netDiskID: String)
