/*
 * Upgrades the database schema by stepping oldVersion up one at a time until it reaches
 * newVersion. At each step it drops and recreates the tables named for that version, which
 * discards their rows rather than migrating them.
 */
package com.syvonix.finochat.repository;

import android.content.Context;

import com.syvonix.finochat.model.db.DaoMaster;
import com.syvonix.finochat.model.db.ExternalUserDao;
import com.syvonix.finochat.model.db.FriendDao;
import com.syvonix.finochat.model.db.GroupDynamicDao;
import com.syvonix.finochat.model.db.OrganizationDao;
import com.syvonix.finochat.model.db.OrganizationUserDao;
import com.syvonix.finochat.model.db.SpaceFileDao;

import org.greenrobot.greendao.database.Database;
import org.jetbrains.annotations.NotNull;

public final class DbUpgradeHelper
extends DaoMaster.OpenHelper {
   public DbUpgradeHelper(@NotNull Context context, @NotNull String name) {
      super(context, name);
   }

   @Override
   public void onUpgrade(@NotNull Database db, int oldVersion, int newVersion) {
      // Each intermediate version runs in turn, so going from 3 to 6 handles 3, 4 and 5: SpaceFile
      // and Friend at 3, nothing at 4, GroupDynamic at 5; one table can be rebuilt several times,
      // as OrganizationUser is for 11, 12 and 13.
      while(oldVersion < newVersion) {
         switch(oldVersion) {
         // Case 3 has no break and falls into default, which breaks; versions with no case of
         // their own do nothing.
         case 3:
            SpaceFileDao.dropTable(db, true);
            SpaceFileDao.createTable(db, true);
            FriendDao.dropTable(db, true);
            FriendDao.createTable(db, true);
         default:
            break;
         case 5:
         case 6:
         case 7:
         case 8:
            GroupDynamicDao.dropTable(db, true);
            GroupDynamicDao.createTable(db, true);
            break;
         case 10:
            SpaceFileDao.dropTable(db, true);
            SpaceFileDao.createTable(db, true);
            break;
         case 11:
         case 12:
         case 13:
         case 18:
         case 19:
            OrganizationUserDao.dropTable(db, true);
            OrganizationUserDao.createTable(db, true);
            break;
         case 14:
         case 15:
            OrganizationDao.dropTable(db, true);
            OrganizationDao.createTable(db, true);
            break;
         // Falls through to the empty cases 1, 2, 4, 9 and 17, so it only rebuilds ExternalUser.
         case 16:
            ExternalUserDao.dropTable(db, true);
            ExternalUserDao.createTable(db, true);
         case 1:
         case 2:
         case 4:
         case 9:
         case 17:
         }

         ++oldVersion;
      }

   }
}
