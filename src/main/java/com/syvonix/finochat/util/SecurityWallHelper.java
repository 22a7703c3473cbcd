package com.syvonix.finochat.util;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceFactory;

import d.g.b.Intrinsics;
import d.l.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SecurityWallHelper {
    public static final SecurityWallHelper INSTANCE = new SecurityWallHelper();

    private SecurityWallHelper() {

    }

    /**
     * Never returns null: a null input yields an empty string.
     */
    @NotNull
    public final String replaceSecurityWallName(@Nullable String string) {
        ServiceFactory serviceFactory = ServiceFactory.getInstance();
        Intrinsics.a(serviceFactory, "ServiceFactory.getInstance()");
        FinoChatOption options = serviceFactory.getOptions();
        Intrinsics.a(options, "ServiceFactory.getInstance().options");
        String securityWallName = options.getSettings().securityWallName;
        String returnString;
        if (string == null) {
            returnString = "";
        } else if (securityWallName != null && !StringsKt.a((CharSequence)securityWallName)) {
            returnString = StringsKt.a(string, "保密", securityWallName, true);
        } else {
            // Without a configured name the input is returned unchanged.
            returnString = string;
        }

        return returnString;
    }
}
