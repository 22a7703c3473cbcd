/*
 * Describes one device login by system, device name, client type and a Long loginTime.
 */
package com.syvonix.finochat.model.account

data class FCDeviceInfo(
        val system: String,
        val deviceName: String,
        val clientType: String,
        val loginTime: Long
)
