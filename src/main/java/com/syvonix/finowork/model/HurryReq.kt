/*
 * Plain value pairing a task id with a list of receiver strings.
 */
package com.syvonix.finowork.model

data class HurryReq(val taskId: String, val receivers: List<String>)
