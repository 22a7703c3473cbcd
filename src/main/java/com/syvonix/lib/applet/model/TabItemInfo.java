package com.syvonix.lib.applet.model;

/**
 * One tab of the applet's tab bar, as app-config.json gives it.
 */
public class TabItemInfo {
    public String pagePath;
    public String text;
    public String textColor = "";
    public String selectedTextColor = "";
    public String iconPath;
    public String selectedIconPath;
}
