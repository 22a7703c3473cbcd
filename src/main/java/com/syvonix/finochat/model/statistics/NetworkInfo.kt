/*
 * Four non-null strings sent as the network section of a statistics request.
 */
package com.syvonix.finochat.model.statistics

data class NetworkInfo(
    val ns: String,
    val ip: String,
    val cr: String,
    val ua: String
)
