package com.syvonix.lib.applet.ipc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.syvonix.lib.applet.client.AppletLaunchInfo;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts applet pages and keeps the pages open by app id: a page opened with only an app id shows
 * its splash until the package is loaded into it (loadApplet) or the launch fails (closeSplash).
 */
public final class FinAppAIDLRouter {

    public static final FinAppAIDLRouter instance = new FinAppAIDLRouter();

    private final Map<String, FinAppHomeActivity> pages = new LinkedHashMap<>();
    private final Map<String, AppletLaunchInfo> pendingLoads = new LinkedHashMap<>();
    private Application application;

    private FinAppAIDLRouter() {
    }

    public void init(Application app) {
        application = app;
    }

    /** Opens the applet's page with its package (or brings it to the front with the new launch). */
    public void startApplet(Context context, AppletLaunchInfo info, boolean force) {
        Intent intent = new Intent(context, FinAppHomeActivity.class)
                .putExtra(FinAppHomeActivity.EXTRA_APP_ID, info.getAppId())
                .putExtra(FinAppHomeActivity.EXTRA_APP_INFO, new Gson().toJson(info))
                .putExtra(FinAppHomeActivity.EXTRA_FORCE_UNZIP, force);
        launch(context, intent);
    }

    /** Opens the applet's page in its splash state, before its package is there. */
    public void launchApp(Context context, String appId) {
        Intent intent = new Intent(context, FinAppHomeActivity.class)
                .putExtra(FinAppHomeActivity.EXTRA_APP_ID, appId);
        launch(context, intent);
    }

    /** Hands the downloaded package to the page waiting in its splash. */
    public synchronized void loadApplet(AppletLaunchInfo info, boolean force) {
        FinAppHomeActivity page = pages.get(info.getAppId());
        if (page != null) {
            page.loadApplet(info, force);
        } else if (application != null) {
            pendingLoads.put(info.getAppId(), info);
        }
    }

    /** Ends the splash of an applet whose launch failed. */
    public synchronized void closeSplash(String appId) {
        pendingLoads.remove(appId);
        FinAppHomeActivity page = pages.get(appId);
        if (page != null && page.isSplashShowing()) {
            page.finish();
        }
    }

    /** Closes every applet page. */
    public synchronized void clearProcesses(Application app) {
        for (FinAppHomeActivity page : new ArrayList<>(pages.values())) {
            page.finish();
        }
        pages.clear();
        pendingLoads.clear();
    }

    /** A page registers itself when created; a load that came first is handed over now. */
    public synchronized AppletLaunchInfo attach(String appId, FinAppHomeActivity page) {
        pages.put(appId, page);
        return pendingLoads.remove(appId);
    }

    public synchronized void detach(String appId, FinAppHomeActivity page) {
        if (pages.get(appId) == page) {
            pages.remove(appId);
        }
    }

    /** The page opened last that is still open. */
    public synchronized FinAppHomeActivity getTopPage() {
        FinAppHomeActivity top = null;
        for (FinAppHomeActivity page : pages.values()) {
            top = page;
        }
        return top;
    }

    public synchronized FinAppHomeActivity getPage(String appId) {
        return pages.get(appId);
    }

    private void launch(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
