// Stand-in for the WeChat OpenSDK's WXAPIFactory: only the members this project calls. There is no
// WeChat app to hand a request to, so the API keeps each request it is given (sentRequests) in
// place of sending it; "installed" means the WeChat package is on the device.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXAPIFactory {

    /** Every request sent through any API made here, oldest first. */
    public static final List<SendMessageToWX.Req> sentRequests = Collections.synchronizedList(new ArrayList<>());

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    appContext.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                if (req == null || req.message == null || appId == null || appId.isEmpty()) {
                    return false;
                }
                sentRequests.add(req);
                return true;
            }
        };
    }
}
