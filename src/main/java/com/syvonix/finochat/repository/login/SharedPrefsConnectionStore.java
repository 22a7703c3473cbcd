/*
 * Persists a list of HomeServerConnectionConfig as one JSON string under a single key in the login
 * preferences module. Each change loads the whole list, edits it in memory and writes the whole
 * list back. Entries are matched by their credentials' userId. A null config or one without
 * credentials is ignored by save, remove and replace.
 */
package com.syvonix.finochat.repository.login;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syvonix.finochat.repository.login.store.AppletSessionStore;
import com.syvonix.finochat.util.AppLogger;
import com.syvonix.finochat.util.SharedPrefsHelper;
import com.syvonix.finochat.util.UriTypeAdapter;
import com.syvonix.finochat.repository.swan.SwanConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.gallarel.androidsdk.HomeServerConnectionConfig;

public class SharedPrefsConnectionStore implements AppletSessionStore {

    /**
     * The application context is kept rather than the one passed in, so the store does not hold on
     * to a shorter-lived context such as an activity.
     */
    private Context appContext;
    private Gson gson;

    public SharedPrefsConnectionStore(Context context) {
        this.appContext = context.getApplicationContext();
        // A Uri adapter is registered because the configs hold Uri values that Gson cannot
        // round-trip on its own.
        this.gson = new GsonBuilder()
                .registerTypeAdapter(Uri.class, new UriTypeAdapter())
                .create();
    }

    public ArrayList<HomeServerConnectionConfig> loadConnectionConfigs() {
        String sharedUserDataStr = SharedPrefsHelper.getString2(appContext,
                "PREFS_MODULE_LOGIN",
                "KEY_CONNECTION_CONFIG",
                null);
        // Both a missing key, read back as the null default, and an empty string yield a fresh
        // empty list.
        if (TextUtils.isEmpty(sharedUserDataStr)) {
            return new ArrayList<>();
        }

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // HomeServerConnectionConfig objects instead of generic maps.
        Type configsType = new TypeToken<ArrayList<HomeServerConnectionConfig>>() {
        }.getType();
        ArrayList<HomeServerConnectionConfig> configs = gson.fromJson(sharedUserDataStr, configsType);
        return configs;
    }

    @Override
    public void saveConnectionConfig(HomeServerConnectionConfig config) {
        if (config == null || config.getCredentials() == null) {
            return;
        }
        AppLogger.logError(SwanConfig.Companion.getAccountType(), "账号体系 - 登录信息：存入登录账号, userId: " + config.getCredentials().userId);
        ArrayList<HomeServerConnectionConfig> configs = loadConnectionConfigs();
        // Appends without checking for the same userId, so saving one user twice stores two
        // entries.
        configs.add(config);

        String sharedUserDataStr = gson.toJson(configs);
        SharedPrefsHelper.putString2(appContext,
                "PREFS_MODULE_LOGIN",
                "KEY_CONNECTION_CONFIG",
                sharedUserDataStr);
    }

    @Override
    public void clearConnectionConfigs() {
        SharedPrefsHelper.removeKey(appContext,
                "PREFS_MODULE_LOGIN",
                "KEY_CONNECTION_CONFIG");
    }

    @Override
    public void removeConnectionConfig(HomeServerConnectionConfig config) {
        if (config == null || config.getCredentials() == null) {
            return;
        }

        List<HomeServerConnectionConfig> configs = loadConnectionConfigs();
        List<HomeServerConnectionConfig> newConfigs = new ArrayList<>();
        boolean remove = false;
        String userId = config.getCredentials().userId;
        // Drops every entry with a matching userId, so [A1, B, A2] for user A becomes [B]. Stored
        // entries are assumed to have credentials, since save rejects configs without them.
        for (HomeServerConnectionConfig conf : configs) {
            if (TextUtils.equals(conf.getCredentials().userId, userId)) {
                remove = true;
            } else {
                newConfigs.add(conf);
            }
        }

        // When nothing matched, nothing is written.
        if (!remove) {
            return;
        }

        String sharedUserDataStr = gson.toJson(newConfigs);
        SharedPrefsHelper.putString2(appContext,
                "PREFS_MODULE_LOGIN",
                "KEY_CONNECTION_CONFIG",
                sharedUserDataStr);
    }

    @Override
    public List getConnectionConfigs() {
        // Decodes a new list on every call, so changing the returned list does not change what is
        // stored.
        return loadConnectionConfigs();
    }

    @Override
    public void replaceConnectionConfig(HomeServerConnectionConfig config) {
        if (config == null || config.getCredentials() == null) {
            return;
        }

        List<HomeServerConnectionConfig> configs = loadConnectionConfigs();
        List<HomeServerConnectionConfig> newConfigs = new ArrayList<>();
        String userId = config.getCredentials().userId;
        boolean replace = false;
        // Puts the new config in the first matching slot and drops later matches, so [A1, B, A2]
        // replaced with A3 becomes [A3, B].
        for (HomeServerConnectionConfig conf : configs) {
            if (TextUtils.equals(conf.getCredentials().userId, userId)) {
                // Keep only the first match, replaced by the new config
                if (!replace) {
                    newConfigs.add(config);
                    replace = true;
                }
            } else {
                newConfigs.add(conf);
            }
        }

        // With no existing entry for the userId, nothing is stored; replace never inserts, so a
        // new user must go through saveConnectionConfig.
        if (!replace) {
            return;
        }

        String sharedUserDataStr = gson.toJson(newConfigs);
        SharedPrefsHelper.putString2(appContext,
                "PREFS_MODULE_LOGIN",
                "KEY_CONNECTION_CONFIG",
                sharedUserDataStr);
    }
}
