/*
 * Defines the greenDAO schema at version 1, with one table backed by FinAppletDao. The constructor
 * registers the DAO class so its config lands in daoConfigMap, and newSession hands that map to an
 * AppletDaoSession, which builds the DAO itself. AppletOpenHelper creates the table when a
 * database is first created; DevOpenHelper handles any version change by dropping and recreating
 * it, so stored rows are lost.
 */
package com.syvonix.lib.applet.db.entity;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class AppletDaoMaster extends AbstractDaoMaster {

    /**
     * Passed to both the master and the open helpers; raising it makes the helper run onUpgrade on
     * existing databases.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        FinAppletDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        FinAppletDao.dropTable(db, ifExists);
    }

    public AppletDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Must run here so newSession finds a DaoConfig for FinAppletDao in daoConfigMap; the raw
        // Class cast fits registerDaoClass's generic parameter.
        registerDaoClass((Class) FinAppletDao.class);
    }

    @Override
    public AppletDaoSession newSession() {
        return new AppletDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public AppletDaoSession newSession(IdentityScopeType type) {
        return new AppletDaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class AppletOpenHelper extends DatabaseOpenHelper {
        public AppletOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false issues a plain create, which fails if the table already exists rather than
            // skipping it.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends AppletOpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Discards all stored rows; onCreate then rebuilds the empty table at the current
            // version.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
