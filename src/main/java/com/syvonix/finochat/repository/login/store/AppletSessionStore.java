package com.syvonix.finochat.repository.login.store;

import java.util.List;

import org.gallarel.androidsdk.HomeServerConnectionConfig;

/**
 * Keeps the homeserver connection configs of the logged-in accounts (one per user id) across
 * restarts; SharedPrefsConnectionStore is the implementation.
 */
public interface AppletSessionStore {

    void saveConnectionConfig(HomeServerConnectionConfig config);

    void clearConnectionConfigs();

    void removeConnectionConfig(HomeServerConnectionConfig config);

    List<HomeServerConnectionConfig> getConnectionConfigs();

    void replaceConnectionConfig(HomeServerConnectionConfig config);
}
