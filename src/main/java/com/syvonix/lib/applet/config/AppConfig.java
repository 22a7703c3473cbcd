package com.syvonix.lib.applet.config;

import android.content.Context;

import com.google.gson.Gson;
import com.syvonix.lib.applet.model.TabItemInfo;
import com.syvonix.lib.applet.utils.AppletFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The applet's app-config.json: its entry page and its tab bar.
 */
public class AppConfig {

    public static final String FILE_NAME = "app-config.json";

    public String appId;
    public String entryPagePath;
    public TabBarInfo tabBar;

    public static class TabBarInfo {
        public String position;
        public String borderStyle;
        public String backgroundColor;
        public List<TabItemInfo> list;
    }

    /** Read from the unzipped package; a package without the file gives an empty config. */
    public static AppConfig load(Context context, String appId) {
        File file = new File(AppletFileUtils.getAppletUnzipDir(context, appId), FILE_NAME);
        AppConfig config = null;
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                config = new Gson().fromJson(reader, AppConfig.class);
            } catch (IOException | RuntimeException ignored) {
            }
        }
        if (config == null) {
            config = new AppConfig();
        }
        config.appId = appId;
        return config;
    }

    public boolean isTabBarTop() {
        return tabBar != null && "top".equals(tabBar.position);
    }

    public String getTabBarBorderColor() {
        return tabBar == null || tabBar.borderStyle == null ? "#E5E5E5"
                : "black".equals(tabBar.borderStyle) ? "#000000"
                : "white".equals(tabBar.borderStyle) ? "#FFFFFF" : tabBar.borderStyle;
    }

    public String getTabBarBackgroundColor() {
        return tabBar == null || tabBar.backgroundColor == null ? "#F8F8F8" : tabBar.backgroundColor;
    }

    public List<TabItemInfo> getTabBarList() {
        return tabBar == null ? null : tabBar.list;
    }

    /** Prefix of the package's own files, as file:// URL of its folder with a trailing slash. */
    public String getResourceBasePath(Context context) {
        return "file://" + AppletFileUtils.getAppletUnzipDir(context, appId).getAbsolutePath() + "/";
    }
}
