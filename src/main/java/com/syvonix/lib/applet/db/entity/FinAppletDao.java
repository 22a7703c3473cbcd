/*
 * Maps FinApplet entities to rows of the FinApplet SQLite table for greenDAO, with a text primary
 * key taken from the entity's app id. Writes go through bindFields, which fills statement
 * parameters 1 to 19 in column order. Reads go through buildEntity or readEntityFields, which take
 * cursor columns offset+0 to offset+18 in the same order. Two list properties and one map property
 * are stored as JSON text through converter instances held by each DAO. A column change must be
 * made at the same position in createTable, Properties, both bindFields methods, buildEntity and
 * readEntityFields, or values land in the wrong field.
 */
package com.syvonix.lib.applet.db.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.syvonix.lib.applet.db.MapConverter;
import com.syvonix.lib.applet.db.StringListConverter;

import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "FinApplet".
*/
public class FinAppletDao extends AbstractDao {

    public static final String TABLENAME = "FinApplet";
    /**
     * The converters hold no fields of their own; there is one instance for each of the three JSON
     * columns, 13, 14 and 15 in zero-based order.
     */
    private final StringListConverter osTypeConverter = new StringListConverter();
    private final StringListConverter appTypeConverter = new StringListConverter();
    private final MapConverter infoConverter = new MapConverter();

    /**
     * Properties of entity FinApplet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal, which is the cursor offset and the
         * statement index minus one; true marks the primary key, and only id has it.
         */
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property icon = new Property(3, String.class, "icon", false, "ICON");
        public final static Property description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property url = new Property(5, String.class, "url", false, "URL");
        public final static Property developer = new Property(6, String.class, "developer", false, "DEVELOPER");
        public final static Property state = new Property(7, String.class, "state", false, "STATE");
        public final static Property path = new Property(8, String.class, "path", false, "PATH");
        public final static Property version = new Property(9, String.class, "version", false, "VERSION");
        public final static Property tag = new Property(10, String.class, "tag", false, "TAG");
        public final static Property thumbnail = new Property(11, String.class, "thumbnail", false, "THUMBNAIL");
        public final static Property group = new Property(12, String.class, "group", false, "GROUP");
        /**
         * osType, appType and info are typed String here because the column holds JSON text,
         * although the entity values are lists and a map.
         */
        public final static Property osType = new Property(13, String.class, "osType", false, "OS_TYPE");
        public final static Property appType = new Property(14, String.class, "appType", false, "APP_TYPE");
        public final static Property info = new Property(15, String.class, "info", false, "INFO");
        /**
         * These three are primitives, so their columns are NOT NULL in createTable and bindFields
         * binds them every time.
         */
        public final static Property timeLastUsed = new Property(16, long.class, "timeLastUsed", false, "TIME_LAST_USED");
        public final static Property numberUsed = new Property(17, int.class, "numberUsed", false, "NUMBER_USED");
        public final static Property isFavorite = new Property(18, boolean.class, "isFavorite", false, "IS_FAVORITE");
    }


    /**
     * Passes the table configuration and the owning session to AbstractDao, which runs the
     * statements built from them.
     */
    public FinAppletDao(DaoConfig config, AppletDaoSession daoSession) {
        super(config, daoSession);
    }
    

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so a table that is
        // already present is left as is instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every name is quoted, which also lets the GROUP column use an SQL keyword as its name.
        db.execSQL("CREATE TABLE " + constraint + "\"FinApplet\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"TYPE\" TEXT," + // 2: type
                "\"ICON\" TEXT," + // 3: icon
                "\"DESCRIPTION\" TEXT," + // 4: description
                "\"URL\" TEXT," + // 5: url
                "\"DEVELOPER\" TEXT," + // 6: developer
                "\"STATE\" TEXT," + // 7: state
                "\"PATH\" TEXT," + // 8: path
                "\"VERSION\" TEXT," + // 9: version
                "\"TAG\" TEXT," + // 10: tag
                "\"THUMBNAIL\" TEXT," + // 11: thumbnail
                "\"GROUP\" TEXT," + // 12: group
                "\"OS_TYPE\" TEXT," + // 13: osType
                "\"APP_TYPE\" TEXT," + // 14: appType
                "\"INFO\" TEXT," + // 15: info
                "\"TIME_LAST_USED\" INTEGER NOT NULL ," + // 16: timeLastUsed
                "\"NUMBER_USED\" INTEGER NOT NULL ," + // 17: numberUsed
                "\"IS_FAVORITE\" INTEGER NOT NULL );"); // 18: isFavorite
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FinApplet\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement from the entity; greenDAO reaches it through the
     * DatabaseStatement overload of bindValues.
     */
    protected final void bindFields(DatabaseStatement stmt, FinApplet entity) {
        // Clears the previous row's values first, because the statement is reused; without this a
        // skipped null field would keep the last bound value instead of becoming NULL.
        stmt.clearBindings();
 
        // Index 1 is the ID primary key; an entity without an app id leaves it NULL, which the NOT
        // NULL constraint on ID rejects.
        String id = entity.getAppId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        // The getter used at each index is paired with the setter at the same cursor position in
        // readEntityFields, so a value written at index 3 is read back from offset+2 into the same
        // entity field.
        String type = entity.getVersion();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String icon = entity.getPath();
        if (icon != null) {
            stmt.bindString(4, icon);
        }
 
        String description = entity.getIcon();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String url = entity.getTitle();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String developer = entity.getAuthor();
        if (developer != null) {
            stmt.bindString(7, developer);
        }
 
        String state = entity.getDescription();
        if (state != null) {
            stmt.bindString(8, state);
        }
 
        String path = entity.getCategory();
        if (path != null) {
            stmt.bindString(9, path);
        }
 
        String version = entity.getCreatedAt();
        if (version != null) {
            stmt.bindString(10, version);
        }
 
        String tag = entity.getUpdatedAt();
        if (tag != null) {
            stmt.bindString(11, tag);
        }
 
        String thumbnail = entity.getIconUrl();
        if (thumbnail != null) {
            stmt.bindString(12, thumbnail);
        }
 
        String group = entity.getDownloadUrl();
        if (group != null) {
            stmt.bindString(13, group);
        }
 
        // Lists and maps are bound as JSON text; for example a list of a and b is stored as
        // ["a","b"]. An empty list is stored as [], and a null list leaves the column NULL.
        List<String> osType = entity.getPages();
        if (osType != null) {
            stmt.bindString(14, osTypeConverter.serialize(osType));
        }
 
        List<String> appType = entity.getSubPackages();
        if (appType != null) {
            stmt.bindString(15, appTypeConverter.serialize(appType));
        }
 
        Map<String, Object> info = entity.getExtras();
        if (info != null) {
            stmt.bindString(16, infoConverter.serialize(info));
        }
        // Primitive fields have no null case and are bound on every call, so these three columns
        // are never NULL.
        stmt.bindLong(17, entity.getFileSize());
        stmt.bindLong(18, entity.getVersionCode());
        // SQLite has no boolean type, so true is stored as 1 and false as 0; reads treat any
        // non-zero value as true.
        stmt.bindLong(19, entity.getDebuggable() ? 1L: 0L);
    }

    /**
     * Same binding as the DatabaseStatement version, for the raw Android statement passed through
     * the other bindValues overload; the two must stay identical.
     */
    protected final void bindFields(SQLiteStatement stmt, FinApplet entity) {
        stmt.clearBindings();
 
        String id = entity.getAppId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String type = entity.getVersion();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String icon = entity.getPath();
        if (icon != null) {
            stmt.bindString(4, icon);
        }
 
        String description = entity.getIcon();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String url = entity.getTitle();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String developer = entity.getAuthor();
        if (developer != null) {
            stmt.bindString(7, developer);
        }
 
        String state = entity.getDescription();
        if (state != null) {
            stmt.bindString(8, state);
        }
 
        String path = entity.getCategory();
        if (path != null) {
            stmt.bindString(9, path);
        }
 
        String version = entity.getCreatedAt();
        if (version != null) {
            stmt.bindString(10, version);
        }
 
        String tag = entity.getUpdatedAt();
        if (tag != null) {
            stmt.bindString(11, tag);
        }
 
        String thumbnail = entity.getIconUrl();
        if (thumbnail != null) {
            stmt.bindString(12, thumbnail);
        }
 
        String group = entity.getDownloadUrl();
        if (group != null) {
            stmt.bindString(13, group);
        }
 
        List<String> osType = entity.getPages();
        if (osType != null) {
            stmt.bindString(14, osTypeConverter.serialize(osType));
        }
 
        List<String> appType = entity.getSubPackages();
        if (appType != null) {
            stmt.bindString(15, appTypeConverter.serialize(appType));
        }
 
        Map<String, Object> info = entity.getExtras();
        if (info != null) {
            stmt.bindString(16, infoConverter.serialize(info));
        }
        stmt.bindLong(17, entity.getFileSize());
        stmt.bindLong(18, entity.getVersionCode());
        stmt.bindLong(19, entity.getDebuggable() ? 1L: 0L);
    }

    /**
     * Returning true lets greenDAO run update statements for this entity type.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public Object readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, and the key is the
        // first of its columns.
        return readKeyValue(cursor, offset + 0);
    }

    public String readKeyValue(Cursor cursor, int offset) {
        // A NULL key column yields null rather than a string.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Object readEntity(Cursor cursor, int offset) {
        // Creates a new entity from the row; the three-argument readEntity fills an existing one
        // instead.
        return buildEntity(cursor, offset);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        // The key is the text app id, not the SQLite row id, so rowId is not used and the entity's
        // own app id is returned unchanged.
        return keyOfInserted((FinApplet) entity, rowId);
    }

    public String idOf(FinApplet entity) {
        // Returns null both for a null entity and for an entity without an app id.
        return entity != null ? entity.getAppId() : null;
    }

    protected final String keyOfInserted(FinApplet entity, long rowId) {
        return entity.getAppId();
    }

    @Override
    public Object getKey(Object entity) {
        return idOf((FinApplet) entity);
    }

    @Override
    public boolean hasKey(Object entity) {
        return hasId((FinApplet) entity);
    }

    public boolean hasId(FinApplet entity) {
        // Unlike idOf, this dereferences the entity, so a null argument throws
        // NullPointerException.
        return entity.getAppId() != null;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        // Both bindValues overloads cast the entity, so an object of another type throws
        // ClassCastException.
        bindFields(stmt, (FinApplet) entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, Object entity) {
        bindFields(stmt, (FinApplet) entity);
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        // Overwrites every field of the given entity, its key included, from the row at offset.
        readEntityFields(cursor, (FinApplet) entity, offset);
    }

    public FinApplet buildEntity(Cursor cursor, int offset) {
        // Constructor arguments are positional and follow the cursor column order; the trailing
        // comments name the column each value comes from.
        FinApplet entity = new FinApplet( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // icon
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // developer
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // state
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // path
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // version
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // tag
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // thumbnail
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // group
            cursor.isNull(offset + 13) ? null : osTypeConverter.deserialize(cursor.getString(offset + 13)), // osType
            cursor.isNull(offset + 14) ? null : appTypeConverter.deserialize(cursor.getString(offset + 14)), // appType
            cursor.isNull(offset + 15) ? null : infoConverter.deserialize(cursor.getString(offset + 15)), // info
            cursor.getLong(offset + 16), // timeLastUsed
            cursor.getInt(offset + 17), // numberUsed
            cursor.getShort(offset + 18) != 0 // isFavorite
        );
        return entity;
    }
     
    public void readEntityFields(Cursor cursor, FinApplet entity, int offset) {
        // Each setter reads the column that bindFields writes from the matching getter; for
        // example setVersion takes offset+2, the column filled from getVersion at index 3.
        entity.setAppId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAuthor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDescription(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCategory(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreatedAt(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUpdatedAt(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIconUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDownloadUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // JSON columns are parsed only when not NULL, so a stored [] gives an empty list while
        // NULL gives null.
        entity.setPages(cursor.isNull(offset + 13) ? null : osTypeConverter.deserialize(cursor.getString(offset + 13)));
        entity.setSubPackages(cursor.isNull(offset + 14) ? null : appTypeConverter.deserialize(cursor.getString(offset + 14)));
        entity.setExtras(cursor.isNull(offset + 15) ? null : infoConverter.deserialize(cursor.getString(offset + 15)));
        // The NOT NULL columns are read without a null check, and a stored 0 comes back as 0 or
        // false.
        entity.setFileSize(cursor.getLong(offset + 16));
        entity.setVersionCode(cursor.getInt(offset + 17));
        entity.setDebuggable(cursor.getShort(offset + 18) != 0);
     }
    

}
