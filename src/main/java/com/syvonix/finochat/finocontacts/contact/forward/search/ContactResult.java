/*
 * Search result entry of type "contact" for one user, holding a display name, optional tags and a
 * selection flag. Construction also queries the local friend table. Each new instance therefore
 * costs a database read, and isFriend reflects the table only as it was at that moment.
 */
package com.syvonix.finochat.finocontacts.contact.forward.search;

import com.syvonix.finochat.model.db.FriendDao;
import com.syvonix.finochat.repository.DatabaseHolder;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ContactResult extends SearchResult {
    /**
     * Shadows the base class copy; the getMatchedString override returns this field, which holds
     * the same value.
     */
    @NotNull
    private final String matchedString;
    private boolean isFriend;
    @NotNull
    private final String name;
    @Nullable
    private final ArrayList<String> tags;
    @NotNull
    private final String userId;
    private boolean selected;

    @NotNull
    public String getMatchedString() {
        return this.matchedString;
    }

    public final boolean isFriend() {
        return this.isFriend;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final ArrayList<String> getTags() {
        return this.tags;
    }

    @NotNull
    public final String getUserId() {
        return this.userId;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public ContactResult(@NotNull String matchedString, @NotNull String name, @Nullable ArrayList<String> tags, @NotNull String userId, boolean selected) {
        super("contact", matchedString);
        Intrinsics.checkParameterIsNotNull(matchedString, "matchedString");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        this.matchedString = matchedString;
        this.name = name;
        this.tags = tags;
        this.userId = userId;
        this.selected = selected;
        // unique() returns the one Friend row whose ToFcid equals userId, or null when there is
        // none, so isFriend is true exactly when such a row exists. With greenDAO, more than one
        // matching row makes unique() throw.
        this.isFriend = DatabaseHolder.INSTANCE.getDaoSession().getFriendDao().queryBuilder().where(FriendDao.Properties.ToFcid.eq(this.userId)).unique() != null;
    }
}
