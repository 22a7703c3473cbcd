/*
 * Holds the process-wide greenDAO session for the SDK database, plus a flag that other code can
 * read through isEnabled. init must run before any other database call: it opens the database
 * file, creates any missing tables and stores the session. Until then every accessor, including
 * reset, throws UninitializedPropertyAccessException. clearAllTables deletes the rows of eight
 * DAOs but keeps the schema. reset sets the flag back to true and then wipes the tables, while
 * disable only clears the flag.
 */
package com.syvonix.finochat.repository;

import android.content.Context;

import com.syvonix.finochat.model.db.DaoMaster;
import com.syvonix.finochat.model.db.DaoSession;
import com.syvonix.finochat.model.db.Friend;
import com.syvonix.finochat.model.db.FriendDao;
import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.services.ServiceLocator;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.greendao.database.Database;
import org.jetbrains.annotations.NotNull;

public final class DatabaseHolder {
    @NotNull
    private static DaoSession daoSession;
    public static final DatabaseHolder INSTANCE = new DatabaseHolder();
    /**
     * Starts true and is changed only by disable and reset; the database methods in this class
     * work whatever its value.
     */
    private static boolean enabled = true;

    @NotNull
    public final DaoSession getDaoSession() {
        DaoSession daoSession = DatabaseHolder.daoSession;
        if (daoSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("daoSession");
        }
        return daoSession;
    }

    private DatabaseHolder() {
    }

    public final void init(@NotNull Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        DaoMaster.OpenHelper openHelper;
        ServiceLocator instance = ServiceLocator.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(instance, "ServiceFactory.getInstance()");
        FinoChatOption options = instance.getOptions();
        Intrinsics.checkExpressionValueIsNotNull(options, "ServiceFactory.getInstance().options");
        // Debug builds use greenDAO's DevOpenHelper, which drops and recreates all tables when the
        // schema version rises, losing their data; other builds use DbUpgradeHelper.
        if (options.isAppDebug()) {
            openHelper = new DaoMaster.DevOpenHelper(context, "finochatsdk_db");
        } else {
            openHelper = new DbUpgradeHelper(context, "finochatsdk_db");
        }
        Database writableDb = openHelper.getWritableDb();
        // Passing true creates tables only if they do not exist, so existing tables and their rows
        // are left alone and only missing ones are added.
        DaoMaster.createAllTables(writableDb, true);
        DaoSession newSession = new DaoMaster(writableDb).newSession();
        Intrinsics.checkExpressionValueIsNotNull(newSession, "DaoMaster(database).newSession()");
        // Calling init again replaces the stored session with one built on the newly opened
        // database.
        daoSession = newSession;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void clearAllTables() {
        // The deletes run one after another with no transaction, so an exception partway through
        // leaves the earlier tables empty and the later ones untouched.
        DaoSession daoSession = DatabaseHolder.daoSession;
        if (daoSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("daoSession");
        }
        daoSession.getEventExtDao().deleteAll();
        daoSession = DatabaseHolder.daoSession;
        if (daoSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("daoSession");
        }
        daoSession.getFriendDao().deleteAll();
        daoSession = DatabaseHolder.daoSession;
        if (daoSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("daoSession");
        }
        daoSession.getSpaceFileDao().deleteAll();
        daoSession = DatabaseHolder.daoSession;
        if (daoSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("daoSession");
        }
        daoSession.getGroupDynamicDao().deleteAll();
        daoSession = DatabaseHolder.daoSession;
        if (daoSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("daoSession");
        }
        daoSession.getOrganizationDao().deleteAll();
        daoSession = DatabaseHolder.daoSession;
        if (daoSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("daoSession");
        }
        daoSession.getOrganizationUserDao().deleteAll();
        daoSession = DatabaseHolder.daoSession;
        if (daoSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("daoSession");
        }
        daoSession.getStatisticsEventDao().deleteAll();
        daoSession = DatabaseHolder.daoSession;
        if (daoSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("daoSession");
        }
        daoSession.getExternalUserDao().deleteAll();
    }

    @NotNull
    public final List<Friend> getFriends() {
        DaoSession daoSession = DatabaseHolder.daoSession;
        if (daoSession == null) {
            Intrinsics.throwUninitializedPropertyAccessException("daoSession");
        }
        // Excludes bots and sorts ascending by the Remark column; list() loads every matching row
        // into memory at once.
        List<Friend> list = daoSession.getFriendDao().queryBuilder().where(FriendDao.Properties.IsBot.eq(false)).orderAsc(FriendDao.Properties.Remark).list();
        Intrinsics.checkExpressionValueIsNotNull(list, "daoSession.friendDao.que…Properties.Remark).list()");
        return list;
    }

    public final void disable() {
        enabled = false;
    }

    public final void reset() {
        // The flag is set before clearing, so it stays true even if clearAllTables then throws.
        enabled = true;
        clearAllTables();
    }
}
