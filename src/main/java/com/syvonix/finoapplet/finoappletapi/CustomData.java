/*
 * Carries the customData part of a FinStoreApp, mapped by Gson from the JSON keys in each
 * SerializedName annotation: a detail text, preview strings, a list of SourceFile entries and a
 * version text. The three getters expose all but the version text, which still takes part in
 * toString, hashCode and equals.
 */
package com.syvonix.finoapplet.finoappletapi;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CustomData {
    @SerializedName("detailDescription")
    @Nullable
    private String detailDescription;
    @SerializedName("preview")
    @Nullable
    private List<String> preview;
    @SerializedName("sourceFile")
    @Nullable
    private List<SourceFile> sourceFile;
    @SerializedName("versionDescription")
    @Nullable
    private String versionDescription;

    @Nullable
    public final String getDetailDescription() {
        return this.detailDescription;
    }

    @Nullable
    public final List<String> getPreview() {
        return this.preview;
    }

    @Nullable
    public final List<SourceFile> getSourceFile() {
        return this.sourceFile;
    }

    @Override
    @NotNull
    public String toString() {
        // String concatenation prints a null field as null and each list through its own toString.
        return "CustomData(detailDescription=" + detailDescription +
                ", preview=" + preview +
                ", sourceFile=" + sourceFile +
                ", versionDescription=" + versionDescription +
                ")";
    }

    @Override
    public int hashCode() {
        // A 31-based chain over the four fields, with a null adding 0; with only
        // versionDescription set to "a", the result is 0 + 97 = 97.
        int result = (detailDescription != null ? detailDescription.hashCode() : 0) * 31;
        result = (result + (preview != null ? preview.hashCode() : 0)) * 31;
        result = (result + (sourceFile != null ? sourceFile.hashCode() : 0)) * 31;
        return result + (versionDescription != null ? versionDescription.hashCode() : 0);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this != o) {
            // Anything other than a CustomData, or one with any differing field, falls through to
            // false; sourceFile compares element by element through SourceFile's own equals.
            if ((o instanceof CustomData)) {
                CustomData other = (CustomData)o;
                if (Intrinsics.areEqual(this.detailDescription, other.detailDescription) &&
                        Intrinsics.areEqual(this.preview, other.preview) &&
                        Intrinsics.areEqual(this.sourceFile, other.sourceFile) &&
                        Intrinsics.areEqual(this.versionDescription, other.versionDescription)) {
                    return true;
                }

            }

            return false;
        }
        return true;
    }
}
