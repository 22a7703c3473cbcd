/*
 * Rewrites display text by swapping a fixed literal for the security wall name configured in the
 * SDK options held by ServiceLocator, which are read again on every call.
 */
package com.syvonix.finochat.util;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceLocator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SecurityWallHelper {
    public static final SecurityWallHelper INSTANCE = new SecurityWallHelper();

    private SecurityWallHelper() {

    }

    @NotNull
    public final String replaceSecurityWallName(@Nullable String string) {
        ServiceLocator serviceFactory = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceLocator.getInstance()");
        FinoChatOption options = serviceFactory.getOptions();
        Intrinsics.checkExpressionValueIsNotNull(options, "ServiceLocator.getInstance().options");
        String securityWallName = options.getSettings().securityWallName;
        String returnString;
        // Null input yields an empty string, never null. A null or blank configured name, e.g.
        // only spaces, leaves the text unchanged.
        if (string == null) {
            returnString = "";
        } else if (securityWallName != null && !StringsKt.isBlank((CharSequence)securityWallName)) {
            // Replaces every occurrence of the literal, ignoring case.
            returnString = StringsKt.replace(string, "保密", securityWallName, true);
        } else {
            returnString = string;
        }

        return returnString;
    }
}
