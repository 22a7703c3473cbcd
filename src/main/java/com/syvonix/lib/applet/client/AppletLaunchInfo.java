/*
 * Carries what an applet launch needs: identity, name, icon, version strings, package paths, and
 * optional LaunchParams holding a page path, query, scene and extra JSON. FinAppManager fills one
 * from a stored FinApplet record and passes it to FinAppAIDLRouter. The fields are
 * package-private. appSource, appLaunchPath and appPackageId have setters but no getters, so only
 * code in this package can read them.
 */
package com.syvonix.lib.applet.client;

import com.google.gson.JsonObject;

public class AppletLaunchInfo {
    String appId;
    String appName;
    String appIcon;
    String appDescription;
    String appVersion;
    String appPath;
    String appVersionCode;
    String appSource;
    String appLaunchPath;
    String appPackageId;
    /**
     * Null means no custom entry point was requested, because FinAppManager passes null when the
     * caller gave no parameters.
     */
    LaunchParams launchParams;

    /**
     * Public, mutable holder for the page path, query string and scene that a launch should open
     * with. extraData carries any further JSON payload.
     */
    public static class LaunchParams {
        public String path;
        public String query;
        public String scene;
        public JsonObject extraData;

        /**
         * Leaves extraData null. FinAppManager uses only this form and builds it from the "path",
         * "query" and "scene" map entries.
         */
        public LaunchParams(String path, String query, String scene) {
            this.path = path;
            this.query = query;
            this.scene = scene;
        }

        public LaunchParams(String path, String query, String scene, JsonObject extraData) {
            this.path = path;
            this.query = query;
            this.scene = scene;
            this.extraData = extraData;
        }
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Stores the reference as given, so later changes to the LaunchParams object show up in this
     * launch info.
     */
    public void setLaunchParamsOwner(LaunchParams launchParams) {
        this.launchParams = launchParams;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public LaunchParams getLaunchParams() {
        return launchParams;
    }

    public void setAppSource(String appSource) {
        this.appSource = appSource;
    }

    public void setAppLaunchPath(String appLaunchPath) {
        this.appLaunchPath = appLaunchPath;
    }

    public void setAppPackageId(String appPackageId) {
        this.appPackageId = appPackageId;
    }


}
