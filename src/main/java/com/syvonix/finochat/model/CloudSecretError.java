/*
 * Holds four cloud-key error codes as String constants; the private constructor leaves INSTANCE as
 * the only object of this class.
 */
package com.syvonix.finochat.model;

import org.jetbrains.annotations.NotNull;

public final class CloudSecretError {

    @NotNull
    public static final String ErrNotOpenCloudKey = "1004";

    @NotNull
    public static final String ErrUserPwdHash = "1005";

    @NotNull
    public static final String ErrEmptyCloudKey = "1006";

    @NotNull
    public static final String ErrInvalidCloudKey = "1007";

    public static final CloudSecretError INSTANCE = new CloudSecretError();

    private CloudSecretError() {}

}
