/*
 * Location listener that writes each received AMap location's string form to the verbose log under
 * the RoomActivity tag.
 */
package com.syvonix.finochatmessage.chat.ui

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.syvonix.finochat.util.AppLogger

private object RoomActivityLocationLogger : AMapLocationListener {
    override fun onLocationChanged(location: AMapLocation) {
        AppLogger.logger.logVerbose("RoomActivity", location.toString())
    }
}
