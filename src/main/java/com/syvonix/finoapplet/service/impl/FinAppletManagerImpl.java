/*
 * Opens applets by id through the AppletRepository that FinAppClient provides, optionally with a
 * path and a query split out of one string. init must run first: it stores the repository, and
 * every startApp overload dereferences that field.
 */
package com.syvonix.finoapplet.service.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syvonix.finochat.sdk.IFinAppletManager;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.service.contract.AppletRepository;

import kotlin.text.StringsKt;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/finoapplet/appletManager")
public class FinAppletManagerImpl implements IFinAppletManager {

    private AppletRepository appletClient;

    @Override
    public void init(Context context) {
        appletClient = FinAppClient.INSTANCE.getAppletEnv();
    }

    @Override
    public void startApp(Context context, String appId) {
        appletClient.openApplet(context, appId);
    }

    /**
     * Splits at the first "?": "pages/home?id=3" gives query "id=3" and path "pages/home".
     * "pages/home" and "pages/home?" both give the path alone, because an empty query is not
     * added. A null path opens with path "".
     */
    @Override
    public void startApp(Context context, String appId, String path) {
        if (path == null) {
            path = "";
        }
        Map<String, String> paramsMap = new HashMap<>();
        String query = StringsKt.substringAfter(path, "?", "");
        if (!query.isEmpty()) {
            paramsMap.put("query", query);
        }
        String newUrl = StringsKt.substringBefore(path, "?", path);
        paramsMap.put("path", newUrl);
        startApp(context, appId, paramsMap);
    }

    @Override
    public void startApp(Context context, String appId, Map<String, String> paramsMap) {
        appletClient.openAppletWithParams(context, appId, paramsMap);
    }
}
