/*
 * Holds the request body for inviting users to a group: Gson writes the target id list under
 * "toFcids" and the inviting id under "fcid". The two-argument constructor stores both values as
 * given. The four-argument constructor first passes fcid and the mask through resolveFcid, which
 * can replace fcid with the current session's user id, and then delegates to the two-argument
 * constructor.
 */
package com.syvonix.finochatmessage.model.groupInvitation;

import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceLocator;
import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

public final class GroupInvitationReq {

    @SerializedName("toFcids")
    @NotNull
    private final ArrayList<String> toFcids;
    @SerializedName("fcid")
    @NotNull
    private final String fcid;

    // When bit 2 of the mask marks fcid as omitted, the current user's id is used instead.
    private static String resolveFcid(String fcid, int mask) {
        // Only bit value 2 is tested, so a mask of 2 or 3 replaces fcid and a mask of 0 or 1 keeps
        // the argument as passed.
        if ((mask & 2) != 0) {
            ServiceLocator serviceFactory = ServiceLocator.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
            ISessionManager sessionManager = serviceFactory.getSessionManager();
            Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
            MXSession session = sessionManager.getCurrentSession();
            // Without a current session this throws a NullPointerException, so the request is
            // never built with a null fcid.
            if (session == null) {
                Intrinsics.throwNpe();
            }

            fcid = session.getMyUserId();
            Intrinsics.checkExpressionValueIsNotNull(fcid, "currentSession!!.myUserId");
        }

        return fcid;
    }

    @NotNull
    public final String getFcid() {
        return this.fcid;
    }

    @NotNull
    public final ArrayList<String> getToFcids() {
        return this.toFcids;
    }

    public GroupInvitationReq(@NotNull ArrayList<String> toFcids, @NotNull String fcid) {
        super();
        this.toFcids = toFcids;
        this.fcid = fcid;
    }

    /**
     * Any fcid argument is discarded when bit 2 of mask is set.
     */
    public GroupInvitationReq(ArrayList toFcids, String fcid, int mask, DefaultConstructorMarker marker) {
        this(toFcids, resolveFcid(fcid, mask));
    }
}
