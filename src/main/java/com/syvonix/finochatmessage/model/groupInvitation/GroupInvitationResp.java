/*
 * Gson fills this holder with the "succ" flag and the "failIds" list of id strings. Both fields
 * are final, but getFailIds returns the stored list itself, so changes made through that list are
 * seen by every reader.
 */
package com.syvonix.finochatmessage.model.groupInvitation;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class GroupInvitationResp {

    @SerializedName("succ")
    private final boolean succ;
    @NotNull
    @SerializedName("failIds")
    private final ArrayList<String> failIds;

    public final boolean getSucc() {
        return this.succ;
    }

    @NotNull
    public final ArrayList<String> getFailIds() {
        return this.failIds;
    }

    public GroupInvitationResp(boolean succ, @NotNull ArrayList<String> failIds) {
        super();
        this.succ = succ;
        this.failIds = failIds;
    }
}
