/*
 * Describes one applet as a Serializable value object whose fields Gson maps to the JSON keys
 * named in each SerializedName annotation. The constructor takes every field in declaration order,
 * and five getters expose the id, name, icon, description and tag. toString, hashCode and equals
 * all walk the full set of 19 fields in that same order, so two applets built from equal arguments
 * print, hash and compare alike.
 */
package com.syvonix.finoapplet.finoappletapi;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Applet implements Serializable {
    /**
     * Declared non-null, unlike the other text fields; hashCode and equals still treat a null here
     * as an ordinary value.
     */
    @SerializedName("id")
    @NotNull
    private String id;
    @SerializedName("name")
    @Nullable
    private String name;
    @SerializedName("type")
    @Nullable
    private String type;
    @SerializedName("icon")
    @Nullable
    private String icon;
    @SerializedName("description")
    @Nullable
    private String description;
    @SerializedName("url")
    @Nullable
    private String url;
    @SerializedName("developer")
    @Nullable
    private String developer;
    @SerializedName("state")
    @Nullable
    private String state;
    @SerializedName("path")
    @Nullable
    private String path;
    @SerializedName("version")
    @Nullable
    private String version;
    @SerializedName("tag")
    @Nullable
    private String tag;
    @SerializedName("thumbnail")
    @Nullable
    private String thumbnail;
    @SerializedName("group")
    @Nullable
    private String group;
    @SerializedName("osType")
    @Nullable
    private List<String> osType;
    @SerializedName("appType")
    @Nullable
    private List<String> appType;
    /**
     * A free-form map: equals and hashCode use the map's own equality, which ignores entry order,
     * while the two lists above compare element by element in order.
     */
    @SerializedName("info")
    @Nullable
    private Map<String, ? extends Object> info;
    /**
     * As a primitive this can never be null; with no JSON value it keeps the Java default 0, just
     * as numberUsed and isFavorite keep 0 and false.
     */
    @SerializedName("timeLastUsed")
    private long timeLastUsed;
    @SerializedName("numberUsed")
    private int numberUsed;
    @SerializedName("isFavorite")
    private boolean isFavorite;

    @NotNull
    public final String getId() {
        return this.id;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final String getIcon() {
        return this.icon;
    }

    @Nullable
    public final String getDescription() {
        return this.description;
    }

    @Nullable
    public final String getTag() {
        return this.tag;
    }

    @Override
    @NotNull
    public String toString() {
        // Fields are appended in declaration order, each after its label; null fields print as
        // null, and the lists and the map use their own toString.
        StringBuilder sb = new StringBuilder();
        sb.append("Applet(id=");
        sb.append(this.id);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", type=");
        sb.append(this.type);
        sb.append(", icon=");
        sb.append(this.icon);
        sb.append(", description=");
        sb.append(this.description);
        sb.append(", url=");
        sb.append(this.url);
        sb.append(", developer=");
        sb.append(this.developer);
        sb.append(", state=");
        sb.append(this.state);
        sb.append(", path=");
        sb.append(this.path);
        sb.append(", version=");
        sb.append(this.version);
        sb.append(", tag=");
        sb.append(this.tag);
        sb.append(", thumbnail=");
        sb.append(this.thumbnail);
        sb.append(", group=");
        sb.append(this.group);
        sb.append(", osType=");
        sb.append(this.osType);
        sb.append(", appType=");
        sb.append(this.appType);
        sb.append(", info=");
        sb.append(this.info);
        sb.append(", timeLastUsed=");
        sb.append(this.timeLastUsed);
        sb.append(", numberUsed=");
        sb.append(this.numberUsed);
        sb.append(", isFavorite=");
        sb.append(this.isFavorite);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        String text = this.id;
        int hash = 0;
        // Starts the 31-based chain: each later field adds its hash (0 for null) to the running
        // result before another multiply by 31, so the order of these lines decides the value and
        // reordering them changes every hash.
        int result = 31 * (text != null?text.hashCode() : 0);
        text = this.name;
        result = 31 * (result + (text != null?text.hashCode() : 0));
        text = this.type;
        result = 31 * (result + (text != null?text.hashCode() : 0));
        text = this.icon;
        result = 31 * (result + (text != null?text.hashCode() : 0));
        text = this.description;
        result = 31 * (result + (text != null?text.hashCode() : 0));
        text = this.url;
        result = 31 * (result + (text != null?text.hashCode() : 0));
        text = this.developer;
        result = 31 * (result + (text != null?text.hashCode() : 0));
        text = this.state;
        result = 31 * (result + (text != null?text.hashCode() : 0));
        text = this.path;
        result = 31 * (result + (text != null?text.hashCode() : 0));
        text = this.version;
        result = 31 * (result + (text != null?text.hashCode() : 0));
        text = this.tag;
        result = 31 * (result + (text != null?text.hashCode() : 0));
        text = this.thumbnail;
        result = 31 * (result + (text != null?text.hashCode() : 0));
        text = this.group;
        result = 31 * (result + (text != null?text.hashCode() : 0));
        List list = this.osType;
        result = 31 * (result + (list != null?list.hashCode() : 0));
        list = this.appType;
        result = 31 * (result + (list != null?list.hashCode() : 0));
        Map map = this.info;
        // The map's hash goes into the separate hash variable, which stays 0 when info is null.
        if(map != null) {
            hash = map.hashCode();
        }

        hash = 31 * (result + hash);
        // Folds the 64-bit time into 32 bits by XORing its high and low halves, the same value
        // Long.hashCode gives; 0x100000001 folds to 1 ^ 1 = 0.
        result = (int)(this.timeLastUsed ^ this.timeLastUsed >>> 32);
        // numberUsed joins as a plain int, and isFavorite below adds 1 for true or 0 for false,
        // with no multiply after it.
        hash = 31 * (31 * (hash + result) + this.numberUsed);
        result = this.isFavorite?1:0;
        return hash + result;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        boolean isEqual;
        // The same reference is equal at once; otherwise the labeled block falls through to false
        // unless the other object is an Applet and all 19 fields match, in which case the break
        // skips to true.
        if(this != o) {
            matched: {
                if(o instanceof Applet) {
                    Applet other = (Applet)o;
                    // Reference fields go through Intrinsics.areEqual, which treats two nulls as
                    // equal and otherwise calls equals; the three primitives compare with ==.
                    if(Intrinsics.areEqual(this.id, other.id) && Intrinsics.areEqual(this.name, other.name) && Intrinsics.areEqual(this.type, other.type) && Intrinsics.areEqual(this.icon, other.icon) && Intrinsics.areEqual(this.description, other.description) && Intrinsics.areEqual(this.url, other.url) && Intrinsics.areEqual(this.developer, other.developer) && Intrinsics.areEqual(this.state, other.state) && Intrinsics.areEqual(this.path, other.path) && Intrinsics.areEqual(this.version, other.version) && Intrinsics.areEqual(this.tag, other.tag) && Intrinsics.areEqual(this.thumbnail, other.thumbnail) && Intrinsics.areEqual(this.group, other.group) && Intrinsics.areEqual(this.osType, other.osType) && Intrinsics.areEqual(this.appType, other.appType) && Intrinsics.areEqual(this.info, other.info) && this.timeLastUsed == other.timeLastUsed && this.numberUsed == other.numberUsed && this.isFavorite == other.isFavorite) {
                        break matched;
                    }
                }

                isEqual = false;
                return isEqual;
            }
        }

        isEqual = true;
        return isEqual;
    }

    /**
     * Stores every argument as given, including the list and map references, so a caller that
     * later changes those collections also changes this applet's equality and hash.
     */
    public Applet(@NotNull String id, @Nullable String name, @Nullable String type, @Nullable String icon, @Nullable String description, @Nullable String url, @Nullable String developer, @Nullable String state, @Nullable String path, @Nullable String version, @Nullable String tag, @Nullable String thumbnail, @Nullable String group, @Nullable List<String> osType, @Nullable List<String> appType, @Nullable Map<String, ? extends Object> info, long timeLastUsed, int numberUsed, boolean isFavorite) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.icon = icon;
        this.description = description;
        this.url = url;
        this.developer = developer;
        this.state = state;
        this.path = path;
        this.version = version;
        this.tag = tag;
        this.thumbnail = thumbnail;
        this.group = group;
        this.osType = osType;
        this.appType = appType;
        this.info = info;
        this.timeLastUsed = timeLastUsed;
        this.numberUsed = numberUsed;
        this.isFavorite = isFavorite;
    }
}
