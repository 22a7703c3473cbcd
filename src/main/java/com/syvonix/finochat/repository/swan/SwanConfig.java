/*
 * Holds fixed Swan-mode identifiers: native page routes and account-type names, all set once in
 * the static block. It also reads the logged-in user's account type and level from the session's
 * credentials payload. The Companion repeats several static getters and adds both session lookups,
 * which return null when there is no session, credentials or payload.
 */
package com.syvonix.finochat.repository.swan;

import com.syvonix.finochat.services.ServiceLocator;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;
import org.gallarel.androidsdk.rest.model.login.Credentials;

public final class SwanConfig {
    private static String accountType;
    @NotNull
    private static final String phoneLoginPage;
    private static String tradeLoginPage;
    @NotNull
    private static final String homePage;
    @NotNull
    private static final String settingPage;
    @NotNull
    private static final String deviceType;
    @NotNull
    private static final String phoneType;
    private static String tradeType;
    /**
     * Companion getters return the same values as the static getters they call.
     */
    public static final SwanConfig.Companion Companion = new SwanConfig.Companion((DefaultConstructorMarker)null);
    private static boolean enabled;

    public static final String getAccountType() {
        return accountType;
    }

    public static final String getTradeLoginPage() {
        return tradeLoginPage;
    }

    public static final String getHomePage() {
        return homePage;
    }

    public static final String getTradeType() {
        return tradeType;
    }

    public static final boolean isEnabled() {
        return enabled;
    }

    static {
        // The "swan.native." strings name native pages, and the shorter strings name account
        // types.
        phoneLoginPage = "swan.native.login.phone";
        accountType = "account";
        tradeLoginPage = "swan.native.login.trade";
        homePage = "swan.native.home";
        settingPage = "swan.native.setting";
        deviceType = "device";
        phoneType = "phone";
        tradeType = "trade";
    }

    public static final class Companion {
        @NotNull
        public final String getAccountType() {
            return SwanConfig.getAccountType();
        }

        @NotNull
        public final String getTradeLoginPage() {
            return SwanConfig.getTradeLoginPage();
        }

        @NotNull
        public final String getTradeType() {
            return SwanConfig.getTradeType();
        }

        public final boolean isEnabled() {
            return SwanConfig.isEnabled();
        }

        /**
         * Reads the "account_type" key. The value is cast to String, so the payload must store it
         * as a string; a missing key gives null.
         */
        @Nullable
        public final String getSessionAccountType() {
            MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
            Credentials credentials;
            Map payload;
            Object accountType;
            if (session != null && (credentials = session.getCredentials()) != null
                    && (payload = credentials.payload) != null) {
                accountType = payload.get("account_type");
            } else {
                accountType = null;
            }

            return (String)accountType;
        }

        /**
         * Reads the "level" key. The payload must store it as a Double for the cast to succeed; a
         * missing key gives null.
         */
        @Nullable
        public final Double getSessionLevel() {
            MXSession session = ServiceLocator.getInstance().getSessionManager().getCurrentSession();
            Credentials credentials;
            Map payload;
            Object levelObj;
            if (session != null && (credentials = session.getCredentials()) != null
                    && (payload = credentials.payload) != null) {
                levelObj = payload.get("level");
            } else {
                levelObj = null;
            }

            return (Double)levelObj;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

}
