package com.syvonix.lib.applet.client;

import android.app.Application;

/**
 * The runtime's service in the host process: holds the config that FinAppClient.init started it
 * with and answers the settings the applet pages ask for.
 */
public final class FinAppService {

    private static final FinAppService instance = new FinAppService();

    private Application application;
    private FinAppConfig config;

    private FinAppService() {
    }

    public static FinAppService getInstance() {
        return instance;
    }

    public static void start(Application app, FinAppConfig config) {
        instance.application = app;
        instance.config = config;
    }

    public Application getApplication() {
        return application;
    }

    public FinAppConfig getConfig() {
        return config;
    }

    /** The toolbar's more/close buttons are shown by every applet here. */
    public boolean isToolbarButtonsHidden() {
        return false;
    }

    /** Media URLs keep the credentials the applet put on them. */
    public static ClientSettings getClientSettings() {
        return new ClientSettings(false);
    }
}
