/*
 * Event type strings for cloud key status and password change, kept as constants.
 */
package com.syvonix.finochat.model;

import org.jetbrains.annotations.NotNull;

public final class CloudSecretKt {
    @NotNull
    public static final String EVENT_CLOUD_KEY = "m.cloudkey.status";
    @NotNull
    public static final String EVENT_CLOUD_KEY_PWD = "m.cloudkey.passwordchange";
}
