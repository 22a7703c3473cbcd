/*
 * Gson-mapped model of a decoded QR code, holding an int version plus nullable type and payload
 * strings that are read through getters once built. The class also declares two type strings and a
 * supported version number that callers can compare those fields with, but it performs no such
 * comparison itself.
 */
package com.syvonix.finochat.model.qrcode;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class QrCodeModel {

    /**
     * This is a primitive int, so a JSON document without a version key leaves it at 0 when Gson
     * fills the field.
     */
    @SerializedName("version")
    private final int version;
    @SerializedName("type")
    @Nullable
    private final String type;
    @SerializedName("payload")
    @Nullable
    private final String payload;

    /**
     * Holds no state; the constructor taking a DefaultConstructorMarker marker only forwards to the private one.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @NotNull
    public static final String TYPE_ROOM_ADDING = "roomAdding";
    @NotNull
    public static final String TYPE_USER_ADDING = "userAdding";
    public static final int VERSION_SUPPORTED = 1;

    public QrCodeModel(int version, @Nullable String type, @Nullable String payload) {
        this.version = version;
        this.type = type;
        this.payload = payload;
    }

    @Nullable
    public final String getPayload() {
        return this.payload;
    }

    @Nullable
    public final String getType() {
        return this.type;
    }

    public final int getVersion() {
        return this.version;
    }
}
