/*
 * Models one app entry of the store listing as a Gson-mapped value object, nesting Status,
 * PublishedStatus, UnpublishedStatus, ActionStatus and CustomData objects beside plain text,
 * number and list fields. No constructor is declared, so Java supplies the default one and every
 * field, appId included, starts null until filled. Nine getters expose selected fields, while
 * toString, hashCode and equals each cover all 20 fields in declaration order and hand the nested
 * objects to their own methods, making the comparison deep.
 */
package com.syvonix.finoapplet.finoappletapi;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FinStoreApp {
    @SerializedName("appId")
    @NotNull
    private String appId;
    @SerializedName("name")
    @Nullable
    private String name;
    /**
     * Boxed, like created and used below, so a missing value stays null and equals tells it apart
     * from 0 or false.
     */
    @SerializedName("sequence")
    @Nullable
    private Integer sequence;
    @SerializedName("appClass")
    @Nullable
    private String appClass;
    @SerializedName("appType")
    @Nullable
    private String appType;
    /**
     * Four status-style objects sit side by side; PublishedStatus and ActionStatus each carry a
     * last-update time, a modifier and a reason, and each object takes part in equality through
     * its own equals.
     */
    @SerializedName("status")
    @Nullable
    private Status status;
    @SerializedName("publishedStatus")
    @Nullable
    private PublishedStatus publishedStatus;
    @SerializedName("unpublishedStatus")
    @Nullable
    private UnpublishedStatus unpublishedStatus;
    @SerializedName("actionStatus")
    @Nullable
    private ActionStatus actionStatus;
    @SerializedName("developerId")
    @Nullable
    private String developerId;
    @SerializedName("created")
    @Nullable
    private Long created;
    /**
     * The nested CustomData, exposed through getCustomData, whose own equals covers its detail
     * text, previews, source files and version text.
     */
    @SerializedName("customData")
    @Nullable
    private CustomData customData;
    @SerializedName("version")
    @Nullable
    private String version;
    /**
     * Typed as a list of plain Objects, so its equality and hash depend on whatever element types
     * it holds.
     */
    @SerializedName("sensitiveInfo")
    @Nullable
    private List<Object> sensitiveInfo;
    @SerializedName("corporationId")
    @Nullable
    private String corporationId;
    @SerializedName("coreDescription")
    @Nullable
    private String coreDescription;
    @SerializedName("used")
    @Nullable
    private Boolean used;
    @SerializedName("logo")
    @Nullable
    private String logo;
    /**
     * A list of platform strings, compared in order; the getApps request sends a single platform
     * value, Mobile by default.
     */
    @SerializedName("platform")
    @Nullable
    private List<String> platform;
    @SerializedName("marketId")
    @Nullable
    private String marketId;

    @NotNull
    public final String getAppId() {
        return this.appId;
    }

    @Nullable
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final String getAppClass() {
        return this.appClass;
    }

    @Nullable
    public final String getAppType() {
        return this.appType;
    }

    @Nullable
    public final Status getStatus() {
        return this.status;
    }

    @Nullable
    public final String getDeveloperId() {
        return this.developerId;
    }

    @Nullable
    public final CustomData getCustomData() {
        return this.customData;
    }

    @Nullable
    public final String getVersion() {
        return this.version;
    }

    @Nullable
    public final String getLogo() {
        return this.logo;
    }

    @Override
    @NotNull
    public String toString() {
        // Appends every field in declaration order; nested status and customData objects print
        // through their own toString, such as ActionStatus(lastUpdated=..., ...).
        StringBuilder sb = new StringBuilder();
        sb.append("FinStoreApp(appId=");
        sb.append(this.appId);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", sequence=");
        sb.append(this.sequence);
        sb.append(", appClass=");
        sb.append(this.appClass);
        sb.append(", appType=");
        sb.append(this.appType);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", publishedStatus=");
        sb.append(this.publishedStatus);
        sb.append(", unpublishedStatus=");
        sb.append(this.unpublishedStatus);
        sb.append(", actionStatus=");
        sb.append(this.actionStatus);
        sb.append(", developerId=");
        sb.append(this.developerId);
        sb.append(", created=");
        sb.append(this.created);
        sb.append(", customData=");
        sb.append(this.customData);
        sb.append(", version=");
        sb.append(this.version);
        sb.append(", sensitiveInfo=");
        sb.append(this.sensitiveInfo);
        sb.append(", corporationId=");
        sb.append(this.corporationId);
        sb.append(", coreDescription=");
        sb.append(this.coreDescription);
        sb.append(", used=");
        sb.append(this.used);
        sb.append(", logo=");
        sb.append(this.logo);
        sb.append(", platform=");
        sb.append(this.platform);
        sb.append(", marketId=");
        sb.append(this.marketId);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        String text = this.appId;
        // Each step adds the next field's hash, 0 for null, and multiplies by 31.
        int result = (text != null?text.hashCode() : 0) * 31;
        text = this.name;
        result = (result + (text != null?text.hashCode() : 0)) * 31;
        Integer number = this.sequence;
        // An Integer hashes to its own value, so sequence 7 adds 7 here.
        result = (result + (number != null?number.hashCode() : 0)) * 31;
        text = this.appClass;
        result = (result + (text != null?text.hashCode() : 0)) * 31;
        text = this.appType;
        result = (result + (text != null?text.hashCode() : 0)) * 31;
        Status currentStatus = this.status;
        // Nested objects contribute their own hashCode, so changing a field inside actionStatus or
        // customData changes this app's hash too.
        result = (result + (currentStatus != null?currentStatus.hashCode() : 0)) * 31;
        PublishedStatus published = this.publishedStatus;
        result = (result + (published != null?published.hashCode() : 0)) * 31;
        UnpublishedStatus unpublished = this.unpublishedStatus;
        result = (result + (unpublished != null?unpublished.hashCode() : 0)) * 31;
        ActionStatus action = this.actionStatus;
        result = (result + (action != null?action.hashCode() : 0)) * 31;
        text = this.developerId;
        result = (result + (text != null?text.hashCode() : 0)) * 31;
        Long createdAt = this.created;
        // A Long hashes by XORing its two 32-bit halves, so created 5 adds 5.
        result = (result + (createdAt != null?createdAt.hashCode() : 0)) * 31;
        CustomData data = this.customData;
        result = (result + (data != null?data.hashCode() : 0)) * 31;
        text = this.version;
        result = (result + (text != null?text.hashCode() : 0)) * 31;
        List list = this.sensitiveInfo;
        result = (result + (list != null?list.hashCode() : 0)) * 31;
        text = this.corporationId;
        result = (result + (text != null?text.hashCode() : 0)) * 31;
        text = this.coreDescription;
        result = (result + (text != null?text.hashCode() : 0)) * 31;
        Boolean usedFlag = this.used;
        // A Boolean hashes to 1231 for true and 1237 for false, while null adds 0.
        result = (result + (usedFlag != null?usedFlag.hashCode() : 0)) * 31;
        text = this.logo;
        result = (result + (text != null?text.hashCode() : 0)) * 31;
        list = this.platform;
        result = (result + (list != null?list.hashCode() : 0)) * 31;
        text = this.marketId;
        // Closing the chain without a multiply means the first field, appId, is scaled by 31
        // nineteen times, while marketId is added as is.
        return result + (text != null?text.hashCode() : 0);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        boolean isEqual;
        // Identity short-circuits to true; otherwise control leaves the labeled block with false
        // unless the other object is a FinStoreApp matching on all 20 fields.
        if(this != o) {
            matched: {
                if(o instanceof FinStoreApp) {
                    FinStoreApp other = (FinStoreApp)o;
                    // Intrinsics.areEqual counts two nulls as equal and otherwise calls equals, so
                    // nested objects and lists are compared by value, not by reference; the chain
                    // stops at the first mismatch.
                    if(Intrinsics.areEqual(this.appId, other.appId) && Intrinsics.areEqual(this.name, other.name) && Intrinsics.areEqual(this.sequence, other.sequence) && Intrinsics.areEqual(this.appClass, other.appClass) && Intrinsics.areEqual(this.appType, other.appType) && Intrinsics.areEqual(this.status, other.status) && Intrinsics.areEqual(this.publishedStatus, other.publishedStatus) && Intrinsics.areEqual(this.unpublishedStatus, other.unpublishedStatus) && Intrinsics.areEqual(this.actionStatus, other.actionStatus) && Intrinsics.areEqual(this.developerId, other.developerId) && Intrinsics.areEqual(this.created, other.created) && Intrinsics.areEqual(this.customData, other.customData) && Intrinsics.areEqual(this.version, other.version) && Intrinsics.areEqual(this.sensitiveInfo, other.sensitiveInfo) && Intrinsics.areEqual(this.corporationId, other.corporationId) && Intrinsics.areEqual(this.coreDescription, other.coreDescription) && Intrinsics.areEqual(this.used, other.used) && Intrinsics.areEqual(this.logo, other.logo) && Intrinsics.areEqual(this.platform, other.platform) && Intrinsics.areEqual(this.marketId, other.marketId)) {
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
}
