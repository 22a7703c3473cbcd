/*
 * Bundles an fcid with the list of source netdisk IDs for a combine-forward request.
 */
package com.syvonix.finochat.model.space

data class CombineForwardNetdiskReq(val fcid: String, val srcNetdiskIDs: ArrayList<String>)
