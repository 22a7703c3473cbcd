// Stand-in for QQ Connect's Tencent: only the members this project calls. There is no QQ app to
// hand a share to, so each request bundle is kept (sentRequests, with the call that sent it under
// "method") in place of being sent; "installed" means the QQ package is on the device.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {

    /** Every request bundle shared through any instance, oldest first. */
    public static final List<Bundle> sentRequests = Collections.synchronizedList(new ArrayList<>());

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public String getAppId() {
        return appId;
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send("shareToQQ", params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send("shareToQzone", params);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        send("publishToQzone", params);
    }

    private void send(String method, Bundle params) {
        Bundle request = new Bundle(params);
        request.putString("method", method);
        request.putString("appId", appId);
        sentRequests.add(request);
    }
}
