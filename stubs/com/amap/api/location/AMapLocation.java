// Stand-in for the AMap location SDK's AMapLocation: only the members this project calls.
package com.amap.api.location;

import android.location.Location;

/** A location fix (position, accuracy, altitude, speed come from the framework Location). */
public class AMapLocation extends Location {

    public AMapLocation(String provider) {
        super(provider);
    }

    @Override
    public String toString() {
        return "AMapLocation{" + getLatitude() + "," + getLongitude() + " accuracy=" + getAccuracy() + "}";
    }
}
