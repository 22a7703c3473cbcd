// Stand-in for the Matrix client SDK's LocationMessage: only the members this project calls.
package org.gallarel.androidsdk.rest.model.message;

public class LocationMessage extends Message {
    public LocationInfo info;
    public Double latitude;
    public Double longitude;
    public String name;
    public String address;

    public LocationMessage() {
        msgtype = MSGTYPE_LOCATION;
    }

    public LocationMessage deepCopy() {
        LocationMessage copy = new LocationMessage();
        copy.msgtype = msgtype;
        copy.body = body;
        copy.latitude = latitude;
        copy.longitude = longitude;
        copy.name = name;
        copy.address = address;
        copy.info = info != null ? info.deepCopy() : null;
        return copy;
    }
}
