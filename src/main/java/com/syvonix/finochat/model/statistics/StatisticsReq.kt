/*
 * Combines app, device, network and user details with stat and event lists into one request.
 */
package com.syvonix.finochat.model.statistics

data class StatisticsReq(
    val app_info: AppInfo,
    val device_info: DeviceInfo,
    val network_info: NetworkInfo,
    val user_info: UserInfo,
    val stats: List<Stat>,
    val events: List<Event>
)
