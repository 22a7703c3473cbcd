/*
 * A single shared Function0 that, when invoked, fetches the SpaceFileDao from the DAO session of
 * DatabaseHolder. FileSearchRepository hands INSTANCE to LazyKt.lazy, so the DAO is looked up on
 * first use.
 */
package com.syvonix.finochat.netdisk.search.repository;

import com.syvonix.finochat.model.db.SpaceFileDao;
import com.syvonix.finochat.repository.DatabaseHolder;

import kotlin.jvm.internal.Lambda;

final class DaoProvider extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final DaoProvider INSTANCE = new DaoProvider();

    DaoProvider() {
        super(0);
    }

    public final SpaceFileDao provideDao() {
        return DatabaseHolder.INSTANCE.getDaoSession().getSpaceFileDao();
    }

    @Override
    public Object invoke() {
        return provideDao();
    }
}
