/*
 * Public-field holder for key, secret, storage path, API URL, user id and extra settings.
 */
package com.syvonix.lib.applet.config;

public class AppConfigInfo {
    public String appKey;
    public String appSecret;
    public String storagePath;
    public String apiUrl;
    public String userId;
    public String extraInfo;
}
