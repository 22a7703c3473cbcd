package com.syvonix.finochat.model.statistics

/**
 * Only imei and mac are nullable, since a device may not provide them; all other fields are
 * required.
 */
data class DeviceInfo(
    val device_id : String, //设备UUID
    val imei : String?, //设备IMEI号
    val mac : String?, //设备MAC地址
    val os : String, //操作系统
    val os_version : String, //操作系统版本
    val screen_size : String, //设备分辨率
    val brand : String, //品牌
    val model : String //型号
)
