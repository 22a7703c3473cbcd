/*
 * Holds a server's display name and address, which Gson reads and writes under the keys
 * server_name and server_address, plus an integer kind kept out of JSON. Instances come from the
 * constructor or from Gson parsing a server list.
 */
package com.syvonix.finochatapp.modules.server.config;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public class ServerInfo {

    /**
     * A shared instance of a nested class that declares no members of its own.
     */
    public static final Companion defaultServer = new Companion(null);

    @SerializedName("server_name")
    @NotNull
    private String serverName;

    @SerializedName("server_address")
    @NotNull
    private String serverAddress;

    /**
     * Transient, so Gson neither writes it to JSON nor fills it from JSON; only the constructor
     * sets it, and preset servers pass 1.
     */
    private final transient int kind;

    /**
     * Throws before any field is set if name or url is null.
     */
    public ServerInfo(@NotNull String name, @NotNull String url, int kind) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(url, "url");
        this.serverName = name;
        this.serverAddress = url;
        this.kind = kind;
    }

    @NotNull
    public final String getServerName() {
        return this.serverName;
    }

    @NotNull
    public final String getServerAddress() {
        return this.serverAddress;
    }

    public final int getKind() {
        return this.kind;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
