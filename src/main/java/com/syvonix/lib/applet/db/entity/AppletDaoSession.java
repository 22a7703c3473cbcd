/*
 * Per-session holder of the FinApplet DAO: it clones the master's shared DaoConfig so each session
 * gets its own identity scope of the requested type, then registers the DAO for FinApplet
 * entities.
 */
package com.syvonix.lib.applet.db.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class AppletDaoSession extends AbstractDaoSession {

  private final DaoConfig finAppletDaoConfig;

  private final FinAppletDao finAppletDao;

  public AppletDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
      daoConfigMap) {
    super(db);

    // Cloning leaves the master's config untouched; a missing FinAppletDao entry would throw
    // NullPointerException here.
    finAppletDaoConfig = daoConfigMap.get(FinAppletDao.class).clone();
    finAppletDaoConfig.initIdentityScope(type);

    finAppletDao = new FinAppletDao(finAppletDaoConfig, this);

    registerDao(FinApplet.class, finAppletDao);
  }

  public FinAppletDao getFinAppletDao() {
    return finAppletDao;
  }

}
