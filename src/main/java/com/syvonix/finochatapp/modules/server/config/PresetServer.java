/*
 * A server entry built from just a name and an address, with its kind always fixed at 1.
 */
package com.syvonix.finochatapp.modules.server.config;

import org.jetbrains.annotations.NotNull;

public final class PresetServer extends ServerInfo {

    public PresetServer(@NotNull String name, @NotNull String url) {
        super(name, url, 1);
    }
}
