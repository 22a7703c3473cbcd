/*
 * Maps a server list response whose JSON data array Gson turns into ServerInfo entries; getServers
 * returns null when the data key is absent.
 */
package com.syvonix.finochatapp.modules.server.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class ServerListRsp {

    @SerializedName("data")
    @Nullable
    private ArrayList<ServerInfo> servers;

    @Nullable
    public final ArrayList<ServerInfo> getServers() {
        return this.servers;
    }

}
