/*
 * Finds the local Friend row whose ToFcid equals a given id, as a single function object that the
 * confirm dialog uses to turn contact ids into friends.
 */
package com.syvonix.finochat.netdisk.forward;

import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.db.FriendDao;
import com.syvonix.finochat.repository.DatabaseHolder;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class FriendLookup extends Lambda implements Function1 {
    public static final FriendLookup INSTANCE = new FriendLookup();

    FriendLookup() {
        super(1);
    }

    /**
     * A missing row gives null, which the caller's mapNotNull skips.
     */
    public final Friend findFriend(@NotNull String it) {
        return DatabaseHolder.INSTANCE.getDaoSession().getFriendDao().queryBuilder()
                .where(FriendDao.Properties.ToFcid.eq(it)).unique();
    }

    @Override
    public Object invoke(Object o) {
        return this.findFriend((String) o);
    }
}
