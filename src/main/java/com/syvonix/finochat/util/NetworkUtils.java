/*
 * Names the active network as "WiFi", "4G", "3G", "2G" or "Unknown" from ConnectivityManager and
 * TelephonyManager, or returns an empty string when there is none or it is neither Wi-Fi nor
 * mobile.
 */
package com.syvonix.finochat.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    public static String getNetworkType(final Context context) {
        String network_type = "";
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = manager.getActiveNetworkInfo();
        if (activeInfo == null) {
            return network_type;
        }
        int netType = activeInfo.getType();
        if (netType == ConnectivityManager.TYPE_WIFI) {
            return "WiFi";
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            int netSubtype = activeInfo.getSubtype();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // LTE, EVDO_0 and CDMA count only when not roaming, so roaming on those falls through
            // to "Unknown"; UMTS, HSDPA, GPRS and EDGE match regardless of roaming.
            if (netSubtype == TelephonyManager.NETWORK_TYPE_LTE && !telephonyManager.isNetworkRoaming()) {
                return "4G";
            } else if (netSubtype == TelephonyManager.NETWORK_TYPE_UMTS
                    || netSubtype == TelephonyManager.NETWORK_TYPE_HSDPA
                    || (netSubtype == TelephonyManager.NETWORK_TYPE_EVDO_0 && !telephonyManager.isNetworkRoaming())) {
                return "3G";
            } else if (netSubtype == TelephonyManager.NETWORK_TYPE_GPRS
                    || netSubtype == TelephonyManager.NETWORK_TYPE_EDGE
                    || (netSubtype == TelephonyManager.NETWORK_TYPE_CDMA && !telephonyManager.isNetworkRoaming())) {
                return "2G";
            } else {
                return "Unknown";
            }
        }
        // Reached for active types other than Wi-Fi and mobile, such as Ethernet.
        return network_type;
    }
}
