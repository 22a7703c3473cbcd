package com.syvonix.lib.applet.db;

import android.content.Context;

import com.syvonix.lib.applet.db.entity.AppletDaoMaster;

import org.greenrobot.greendao.database.Database;
import org.jetbrains.annotations.NotNull;

public final class FinAppletOpenHelper extends AppletDaoMaster.AppletOpenHelper {

    public FinAppletOpenHelper(@NotNull Context context, @NotNull String name) {
        super(context, name);
    }

    /**
     * No schema change is applied for any version, so tables keep their existing columns after an
     * upgrade.
     */
    @Override
    public void onUpgrade(@NotNull Database db, int oldVersion, int newVersion) {
        int version = oldVersion;

        // Steps through the versions; no migration step is defined for any of them
        while(version < newVersion) {
            ++version;
        }


    }
}
