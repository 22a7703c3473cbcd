/*
 * Holds one store entry as Gson maps it from JSON. Each field is bound to the snake_case key in
 * its annotation, and the record id is read from _id. Every field is nullable, so a key missing
 * from the response leaves its field null, and callers must check before use.
 */
package com.syvonix.finowork.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class StoreResp {
    @SerializedName(value="app_class")
    @Nullable
    private final String appClass;
    @SerializedName(value="app_homepage")
    @Nullable
    private final String appHomePage;
    @SerializedName(value="app_id")
    @Nullable
    private final String appId;
    @SerializedName(value="app_logo")
    @Nullable
    private final String appLogo;
    @SerializedName(value="app_name")
    @Nullable
    private final String appName;
    /**
     * appState is a boxed Integer, so a missing app_state stays null instead of becoming 0.
     */
    @SerializedName(value="app_state")
    @Nullable
    private final Integer appState;
    @SerializedName(value="app_widget_id")
    @Nullable
    private final String appWidgetId;
    @SerializedName(value="_id")
    @Nullable
    private final String id;

    /**
     * The argument order differs from the field order: id, appId and appState come first, then
     * class, logo, name, widget id and home page, so positional callers must follow this sequence.
     */
    public StoreResp(@Nullable String id, @Nullable String appId, @Nullable Integer appState, @Nullable String appClass, @Nullable String appLogo, @Nullable String appName, @Nullable String appWidgetId, @Nullable String appHomePage) {
        this.id = id;
        this.appId = appId;
        this.appState = appState;
        this.appClass = appClass;
        this.appLogo = appLogo;
        this.appName = appName;
        this.appWidgetId = appWidgetId;
        this.appHomePage = appHomePage;
    }

    @Nullable
    public final String getAppClass() {
        return this.appClass;
    }

    @Nullable
    public final String getAppHomePage() {
        return this.appHomePage;
    }

    @Nullable
    public final String getAppId() {
        return this.appId;
    }

    @Nullable
    public final String getAppLogo() {
        return this.appLogo;
    }

    @Nullable
    public final String getAppName() {
        return this.appName;
    }

    @Nullable
    public final Integer getAppState() {
        return this.appState;
    }

    @Nullable
    public final String getAppWidgetId() {
        return this.appWidgetId;
    }

    @Nullable
    public final String getId() {
        return this.id;
    }
}
