/*
 * Holds a name and URL pair that Gson fills from the JSON keys "name" and "url". No constructor
 * argument or setter assigns them, so values arrive only through deserialization, and only the URL
 * has a getter.
 */
package com.syvonix.finoapplet.finoappletapi;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SourceFile {

    @SerializedName("name")
    @Nullable
    private String name;

    @SerializedName("url")
    @Nullable
    private String url;

    @Nullable
    public final String getUrl() {
        return url;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        if (!(other instanceof SourceFile)) return false;

        SourceFile sourceFile = (SourceFile) other;
        return Intrinsics.areEqual(name, sourceFile.name) &&
                Intrinsics.areEqual(url, sourceFile.url);
    }

    @Override
    public int hashCode() {
        // Hash is 31 times the name's hash plus the url's hash, with a null counting as 0; for a
        // null name and url "a" it is 0*31 + 97 = 97.
        return ((name != null) ? name.hashCode() : 0) * 31 + ((url != null) ? url.hashCode() : 0);
    }

    @NotNull
    @Override
    public String toString() {
        return "SourceFile(" + "name=" + name + ", url=" + url + ")";
    }
}
