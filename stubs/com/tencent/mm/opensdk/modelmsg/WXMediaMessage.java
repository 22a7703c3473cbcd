// Stand-in for the WeChat OpenSDK's WXMediaMessage: only the members this project calls.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** The part of a message that carries its content (text, image, web page, ...). */
    public interface IMediaObject {
    }
}
