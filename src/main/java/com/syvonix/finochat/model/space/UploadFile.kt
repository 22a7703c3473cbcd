/*
 * Describes one file upload; status, progress, netdiskID and rspCode are vars, so one instance can
 * be updated in place while the other fields stay fixed.
 */
package com.syvonix.finochat.model.space

data class UploadFile(val id: String,
                      val name: String,
                      val url: String,
                      val mimeType: String,
                      var status: Int,
                      var progress: Int,
                      var netdiskID: String? = null,
                      var rspCode: Int? = null) {

    /**
     * Codes for status; status is a plain Int, so nothing limits it to these six values.
     */
    companion object {
        const val STATUS_NONE = 0
        const val STATUS_LOADING = 1
        const val STATUS_PAUSE = 2
        const val STATUS_CANCEL = 3
        const val STATUS_ERROR = 4
        const val STATUS_COMPLETE = 5
    }
}
