/*
 * Plain data holder for one applet: identity, version, local path, display text, remote URLs, page
 * lists, free-form extras, file size and a debug flag, filled through the full constructor or
 * individual setters with no validation.
 */
package com.syvonix.lib.applet.db.entity;

import java.util.List;
import java.util.Map;

public class FinApplet {

    private String appId;

    private String name;

    private String version;

    /**
     * Numeric version kept beside the version string; nothing in this class keeps the two
     * consistent.
     */
    private int versionCode;

    private String path;

    private String icon;

    private String title;

    private String author;

    private String description;

    private String category;

    /**
     * Timestamps are kept as strings; no parsing or format check happens in this class.
     */
    private String createdAt;

    private String updatedAt;

    /**
     * Stored separately from icon; the class never derives one from the other.
     */
    private String iconUrl;

    private String downloadUrl;

    /**
     * Collections are stored by reference by both the constructor and the setters and returned
     * as-is by the getters, so changing a returned list or map changes this object.
     */
    private List<String> pages;

    private List<String> subPackages;

    /**
     * Values are untyped Objects; callers must cast what they read back.
     */
    private Map<String, Object> extras;

    private long fileSize;

    private boolean debuggable;

    /**
     * Leaves every reference null and fileSize, versionCode and debuggable at 0, 0 and false until
     * setters fill them.
     */
    public FinApplet() {
    }

    /**
     * Argument order differs from field order: versionCode comes after fileSize near the end
     * rather than after version, so positional calls must follow this list, not the declarations.
     */
    public FinApplet(String appId, String name, String version, String path, String icon, String title, String author, String description, String category, String createdAt, String updatedAt, String iconUrl, String downloadUrl, List<String> pages, List<String> subPackages, Map<String, Object> extras, long fileSize, int versionCode, boolean debuggable) {
        this.appId = appId;
        this.name = name;
        this.version = version;
        this.path = path;
        this.icon = icon;
        this.title = title;
        this.author = author;
        this.description = description;
        this.category = category;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.iconUrl = iconUrl;
        this.downloadUrl = downloadUrl;
        this.pages = pages;
        this.subPackages = subPackages;
        this.extras = extras;
        this.fileSize = fileSize;
        this.versionCode = versionCode;
        this.debuggable = debuggable;
    }

    public String getAppId() {
        return appId;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPages(List<String> pages) {
        this.pages = pages;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public String getName() {
        return name;
    }

    public void setSubPackages(List<String> subPackages) {
        this.subPackages = subPackages;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public List<String> getPages() {
        return pages;
    }

    public List<String> getSubPackages() {
        return subPackages;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Boolean accessor is named getDebuggable rather than isDebuggable.
     */
    public boolean getDebuggable() {
        return debuggable;
    }
}
