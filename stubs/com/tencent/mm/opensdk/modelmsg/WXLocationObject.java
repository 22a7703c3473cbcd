// Stand-in for the WeChat OpenSDK's WXLocationObject: only the members this project calls.
package com.tencent.mm.opensdk.modelmsg;

public class WXLocationObject implements WXMediaMessage.IMediaObject {
    public double lat;
    public double lng;
}
