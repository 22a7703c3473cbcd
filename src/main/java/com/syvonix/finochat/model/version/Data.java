/*
 * Gson model for one entry of a version check: an update type, a url, the version, remarks and
 * forced-update settings. Every field is nullable and mutable, so absent JSON keys leave nulls and
 * callers may change values after parsing.
 */
package com.syvonix.finochat.model.version;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class Data {
   /**
    * A boxed Boolean, so there are three states: true, false, and null when the key is missing.
    */
   @SerializedName("forceUpdate")
   @Nullable
   private Boolean forceUpdate;
   /**
    * Kept as a string rather than a number, so comparing it with version is left to the caller.
    */
   @SerializedName("forceUpdateVersion")
   @Nullable
   private String forceUpdateVersion;
   @SerializedName("remarks")
   @Nullable
   private String remarks;
   @SerializedName("updateType")
   @Nullable
   private String updateType;
   @SerializedName("url")
   @Nullable
   private String url;
   @SerializedName("version")
   @Nullable
   private String version;

   /**
    * Parameter order differs from field order: updateType, url, version, remarks, forceUpdate,
    * forceUpdateVersion. Positional callers must follow this list, not the fields.
    */
   public Data(@Nullable String updateType, @Nullable String url, @Nullable String version, @Nullable String remarks, @Nullable Boolean forceUpdate, @Nullable String forceUpdateVersion) {
      this.updateType = updateType;
      this.url = url;
      this.version = version;
      this.remarks = remarks;
      this.forceUpdate = forceUpdate;
      this.forceUpdateVersion = forceUpdateVersion;
   }

   @Nullable
   public final Boolean getForceUpdate() {
      return this.forceUpdate;
   }

   @Nullable
   public final String getForceUpdateVersion() {
      return this.forceUpdateVersion;
   }

   @Nullable
   public final String getRemarks() {
      return this.remarks;
   }

   @Nullable
   public final String getUpdateType() {
      return this.updateType;
   }

   @Nullable
   public final String getUrl() {
      return this.url;
   }

   @Nullable
   public final String getVersion() {
      return this.version;
   }

   public final void setForceUpdate(@Nullable Boolean forceUpdate) {
      this.forceUpdate = forceUpdate;
   }

   public final void setForceUpdateVersion(@Nullable String forceUpdateVersion) {
      this.forceUpdateVersion = forceUpdateVersion;
   }

   public final void setRemarks(@Nullable String remarks) {
      this.remarks = remarks;
   }

   public final void setUpdateType(@Nullable String updateType) {
      this.updateType = updateType;
   }

   public final void setUrl(@Nullable String url) {
      this.url = url;
   }

   public final void setVersion(@Nullable String version) {
      this.version = version;
   }
}
