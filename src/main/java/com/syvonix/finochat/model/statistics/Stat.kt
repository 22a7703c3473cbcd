/*
 * One named statistic of a given type for a busi_date string, with free-form params.
 */
package com.syvonix.finochat.model.statistics

data class Stat(
    val stats_type: String,
    val stats_name: String,
    val busi_date: String,
    val params: Map<String, Any>
)
