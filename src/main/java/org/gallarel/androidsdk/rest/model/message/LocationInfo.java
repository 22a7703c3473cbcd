/*
 * Place data with boxed latitude and longitude, which may be null when unset, plus a name and an
 * address. deepCopy duplicates all four fields.
 */
package org.gallarel.androidsdk.rest.model.message;

public class LocationInfo {

    public Double latitude;
    public Double longitude;
    public String name;
    public String address;

    public LocationInfo deepCopy() {
        LocationInfo vLocationInfo = new LocationInfo();
        vLocationInfo.name = name;
        vLocationInfo.address = address;
        vLocationInfo.latitude = latitude;
        vLocationInfo.longitude = longitude;
        return vLocationInfo;
    }
}
