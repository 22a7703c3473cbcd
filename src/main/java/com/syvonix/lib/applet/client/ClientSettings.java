package com.syvonix.lib.applet.client;

/**
 * Settings of the host client that the applet pages read.
 */
public class ClientSettings {

    private final boolean stripJwt;

    public ClientSettings(boolean stripJwt) {
        this.stripJwt = stripJwt;
    }

    /** Whether media URLs lose their jwt parameter before they are fetched. */
    public boolean shouldStripJwt() {
        return stripJwt;
    }
}
