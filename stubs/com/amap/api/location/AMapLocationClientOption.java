// Stand-in for the AMap location SDK's AMapLocationClientOption: only the members this project calls.
package com.amap.api.location;

/** Options of a location client: the purpose of the request. */
public class AMapLocationClientOption {

    /** What the location is for. */
    public enum AMapLocationPurpose {
        SignIn, Transport, Sport
    }

    private AMapLocationPurpose locationPurpose;

    public void setLocationPurpose(AMapLocationPurpose purpose) {
        this.locationPurpose = purpose;
    }

    public AMapLocationPurpose getLocationPurpose() {
        return locationPurpose;
    }
}
