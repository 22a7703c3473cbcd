/*
 * Gson body for deleting a friend: the friend's fcid, the caller's own fcid and an access token,
 * all nullable. The plain constructor stores what it is given; the masked constructor can fill
 * fcid and token from the current session, found through ServiceLocator and its session manager,
 * so a live session must exist whenever either default is used.
 */
package com.syvonix.finochat.model.contact;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

public final class FriendDeleting {

    @SerializedName("toFcid")
    @Nullable
    private final String toFcid;

    @SerializedName("fcid")
    @Nullable
    private final String fcid;

    @SerializedName("token")
    @Nullable
    private final String token;

    public FriendDeleting(@Nullable String toFcid, @Nullable String fcid, @Nullable String token) {
        this.toFcid = toFcid;
        this.fcid = fcid;
        this.token = token;
    }

    @Nullable
    public final String getFcid() {
        return fcid;
    }

    @Nullable
    public final String getToFcid() {
        return toFcid;
    }

    @Nullable
    public final String getToken() {
        return token;
    }

    // Default-argument constructor: missing fcid and token are taken from the current session
    public FriendDeleting(String toFcid, String fcid, String token, int mask, DefaultConstructorMarker marker) {
        // Bit value 2 of mask marks fcid as not supplied, and it is replaced by the session's user
        // id; with mask 6 both fcid and token come from the session, with mask 2 only fcid, and
        // the fcid argument is ignored.
        if ((mask & 2) != 0) {
            ServiceLocator serviceLocator = ServiceLocator.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceLocator.getInstance()");
            ISessionManager sessionManager = serviceLocator.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
            MXSession session = sessionManager.getCurrentSession();
            // With no current session this throws a NullPointerException, so the defaults cannot
            // be used before a session exists.
            if (session == null) {
                Intrinsics.throwNpe();
            }

            fcid = session.getMyUserId();
        }

        // Bit value 4 marks token as missing; it becomes the access token from the session's
        // credentials, looked up again apart from the fcid branch.
        if ((mask & 4) != 0) {
            ServiceLocator serviceLocator = ServiceLocator.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(serviceLocator, "ServiceLocator.getInstance()");
            ISessionManager sessionManager = serviceLocator.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceLocator.getInstance().sessionManager");
            MXSession session = sessionManager.getCurrentSession();
            if (session == null) {
                Intrinsics.throwNpe();
            }

            token = session.getCredentials().accessToken;
        }

        // Bit value 1 is never tested, so toFcid is always stored as passed.
        this.toFcid = toFcid;
        this.fcid = fcid;
        this.token = token;
    }

}
