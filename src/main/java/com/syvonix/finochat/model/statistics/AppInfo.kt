package com.syvonix.finochat.model.statistics

/**
 * All four fields are required; snake_case names match the serialized keys.
 */
data class AppInfo(
    val app_id: String, //应用包名
    val app_version: String, //应用当前版本
    val sdk_version: String,  //SDK版本
    val app_key_id: String  //应用徽章Id
)
