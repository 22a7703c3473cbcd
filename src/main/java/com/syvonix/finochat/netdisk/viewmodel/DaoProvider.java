/*
 * Supplies the SpaceFileDao from the shared DatabaseHolder session as a no-argument Kotlin
 * function. FileViewModel hands INSTANCE to LazyKt.lazy, so the DAO is fetched at first use rather
 * than at construction.
 */
package com.syvonix.finochat.netdisk.viewmodel;

import com.syvonix.finochat.model.db.SpaceFileDao;
import com.syvonix.finochat.repository.DatabaseHolder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DaoProvider extends Lambda implements Function0 {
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
