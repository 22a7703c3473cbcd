/*
 * Gson envelope for a version-check reply: a list of Data entries plus error, errcode and service
 * strings. All fields are nullable and have setters.
 */
package com.syvonix.finochat.model.version;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class VersionResp {
   /**
    * Null when the key is absent, so check it before indexing into the list.
    */
   @SerializedName("data")
   @Nullable
   private List<Data> data;
   @SerializedName("error")
   @Nullable
   private String error;
   /**
    * Held as a string, not an integer, so codes are compared as text.
    */
   @SerializedName("errcode")
   @Nullable
   private String errcode;
   @SerializedName("service")
   @Nullable
   private String service;

   /**
    * Arguments follow field order: data, error, errcode, service.
    */
   public VersionResp(@Nullable List<Data> data, @Nullable String error, @Nullable String errcode, @Nullable String service) {
      this.data = data;
      this.error = error;
      this.errcode = errcode;
      this.service = service;
   }

   @Nullable
   public final List<Data> getData() {
      return this.data;
   }

   @Nullable
   public final String getErrcode() {
      return this.errcode;
   }

   @Nullable
   public final String getError() {
      return this.error;
   }

   @Nullable
   public final String getService() {
      return this.service;
   }

   public final void setData(@Nullable List<Data> data) {
      this.data = data;
   }

   public final void setErrcode(@Nullable String errcode) {
      this.errcode = errcode;
   }

   public final void setError(@Nullable String error) {
      this.error = error;
   }

   public final void setService(@Nullable String service) {
      this.service = service;
   }
}
