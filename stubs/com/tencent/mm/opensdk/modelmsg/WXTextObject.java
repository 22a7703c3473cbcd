// Stand-in for the WeChat OpenSDK's WXTextObject: only the members this project calls.
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
