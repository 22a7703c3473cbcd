/*
 * Holds one process-wide greenDAO session for the applet database named finapplet_db. init opens
 * the database with one of two open helpers, chosen by the debuggable flag in the FinAppClient
 * config. It then creates any missing tables and stores a new session in the static field that
 * getDaoSession returns. init must run before getDaoSession, which returns null until then.
 */
package com.syvonix.lib.applet.db;

import android.content.Context;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.db.entity.AppletDaoMaster;
import com.syvonix.lib.applet.db.entity.AppletDaoSession;

import org.greenrobot.greendao.database.Database;
import org.jetbrains.annotations.NotNull;

/**
 * DaoSession 持有者
 */
 public final class DaoSessionHolder {

    @NotNull
    public static AppletDaoSession daoSession;
    public static final DaoSessionHolder INSTANCE = new DaoSessionHolder();

    @NotNull
    public final AppletDaoSession getDaoSession() {
        AppletDaoSession cur = daoSession;
        return cur;
    }

    public final void init(@NotNull Context context) {
        AppletDaoMaster.AppletOpenHelper helper = FinAppClient.INSTANCE.getFinAppConfig().isDebuggable() ?
                new AppletDaoMaster.DevOpenHelper(context, "finapplet_db") :
                new FinAppletOpenHelper(context, "finapplet_db");
        Database database = helper.getWritableDb();
        // ifNotExists is true, so a later init on an existing database does not fail on tables
        // that are already there.
        AppletDaoMaster.createAllTables(database, true);

        AppletDaoSession session = (new AppletDaoMaster(database)).newSession();
        daoSession = session;
    }

    private DaoSessionHolder() {
    }
}
