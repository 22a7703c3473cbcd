/*
 * Holds the list of new netdisk IDs given back on success.
 */
package com.syvonix.finochat.model.space

data class CombineForwardNetdiskSuccResp(val newNetdiskIDs: ArrayList<String>)
