// Stand-in for the AMap location SDK's AMapLocation: only the members this project calls.
package com.amap.api.location;

import android.location.Location;

/** A location fix (position, accuracy, altitude, speed come from the framework Location). */
public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;

    public AMapLocation(String provider) {
        super(provider);
    }

    /** The stand-in only reports real fixes, so every fix is a success. */
    public int getErrorCode() {
        return LOCATION_SUCCESS;
    }

    @Override
    public String toString() {
        return "AMapLocation{" + getLatitude() + "," + getLongitude() + " accuracy=" + getAccuracy() + "}";
    }
}
