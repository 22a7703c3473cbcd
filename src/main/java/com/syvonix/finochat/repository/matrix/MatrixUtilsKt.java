/*
 * Helpers for Matrix-style user ids of the form "@local:server": extracting the local part,
 * checking that shape, and matching an id against the current session's user.
 */
package com.syvonix.finochat.repository.matrix;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;

import java.util.List;

import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

public final class MatrixUtilsKt {

    /**
     * Returns the local part of a user id like "@name:server", or the id itself when it does not match.
     */
    @NotNull
    public static final String extractLocalPart(@NotNull String userId) {
        // The greedy group stops at the last colon, so "@a:b:c" gives "a:b", while find also
        // accepts "x@a:b" and gives "a"; text with no "@...:" part is returned whole.
        MatchResult match = new Regex("@(.*):.*").find(userId, 0);
        List<String> list = match != null ? match.getGroupValues() : null;
        String localPart = list != null ? list.get(1) : null;
        return localPart != null ? localPart : userId;
    }

    public static final boolean isValidUserId(@Nullable String str) {
        CharSequence charSequence = str;
        if ((charSequence == null || StringsKt.isBlank(charSequence))) {
            return false;
        } else {
            // matches requires the whole string to fit, so null, blank or text such as "x@a:b"
            // gives false.
            return new Regex("@(.*):.*").matches(charSequence);
        }
    }

    public static final boolean isCurrentUser(@NotNull String fcid) {
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        ISessionManager sessionManager = serviceLocator.getSessionManager();
        MXSession session = sessionManager.getCurrentSession();
        // With no current session the comparison is against null, so the result is false.
        return fcid.equals(session != null ? session.getMyUserId() : null);
    }
}
