// Stand-in for the WeChat OpenSDK's IWXAPI: only the members this project calls.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);
}
