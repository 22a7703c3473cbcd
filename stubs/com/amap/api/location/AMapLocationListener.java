// Stand-in for the AMap location SDK's AMapLocationListener: only the members this project calls.
package com.amap.api.location;

/** Told of each location fix. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
