package com.syvonix.lib.applet.client;

/**
 * Settings of the applet runtime, built once by the host and read by the client, the network
 * layer and the database: app key and API server (base URL plus prefix) of the applet store,
 * the user's credentials (jwt authorization and access token) and id, the package directory
 * under the app's base path, and the debug and cache switches.
 */
public final class FinAppConfig {

    private String appKey;
    private String apiUrl;
    private String apiPrefix;
    private String authorization;
    private String accessToken;
    private String userId;
    private String storagePath = "";
    private boolean debuggable;
    private boolean enableCache;

    private FinAppConfig() {
    }

    public String getAppKey() {
        return appKey;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getApiPrefix() {
        return apiPrefix;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public boolean isEnableCache() {
        return enableCache;
    }

    public static final class Builder {
        private final FinAppConfig config = new FinAppConfig();

        public Builder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public Builder setApiUrl(String apiUrl) {
            config.apiUrl = apiUrl;
            return this;
        }

        public Builder setApiPrefix(String apiPrefix) {
            config.apiPrefix = apiPrefix;
            return this;
        }

        public Builder setAuthorization(String authorization) {
            config.authorization = authorization;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            config.accessToken = accessToken;
            return this;
        }

        public Builder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder setStoragePath(String storagePath) {
            config.storagePath = storagePath;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            config.debuggable = debuggable;
            return this;
        }

        public Builder setEnableCache(boolean enableCache) {
            config.enableCache = enableCache;
            return this;
        }

        public FinAppConfig build() {
            return config;
        }
    }
}
