/*
 * Maps MagicRecentFeature objects to rows of magic_recent_feature for greenDAO's AbstractDao.
 * AbstractDao calls bindValues when writing, readKey and readEntity when reading, and getKey,
 * hasKey and updateKeyAfterInsert to track identity. The uuid string is the primary key, so the
 * key never comes from SQLite's rowid. Column order is shared by Properties, CREATE TABLE, the
 * bind indexes and the cursor offsets, and it must match in all four.
 */
package com.tellavo.zao.models.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;


import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "magic_recent_feature".
 */
public class MagicRecentFeatureDao extends AbstractDao<MagicRecentFeature, String> {

    public static final String TABLENAME = "magic_recent_feature";

    /**
     * Properties of entity MagicRecentFeature.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal is the column's position, one less than its bind index.
         */
        public final static Property Uuid = new Property(0, String.class, "uuid", true, "uuid");
        public final static Property Schmea = new Property(1, String.class, "schmea", false, "schmea");
        public final static Property Content = new Property(2, String.class, "content", false, "content");
        public final static Property RecentUseTimeStamp = new Property(3, long.class, "recentUseTimeStamp", false, "recent_use_time_stamp");
    }

    public MagicRecentFeatureDao(DaoConfig config) {
        super(config);
    }

    public MagicRecentFeatureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, running this on a database that already has the table does not
        // raise an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"magic_recent_feature\" (" + //
                "\"uuid\" TEXT PRIMARY KEY NOT NULL ," + // 0: uuid
                "\"schmea\" TEXT ," + // 1: schmea
                "\"content\" TEXT ," + // 2: content
                "\"recent_use_time_stamp\" INTEGER NOT NULL);"); // 3: recentUseTimeStamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"magic_recent_feature\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MagicRecentFeature entity) {
        // Clearing first matters because the statement is reused. A null schmea or content is
        // simply not bound, and without the clear it would keep the previous entity's value
        // instead of becoming NULL.
        stmt.clearBindings();

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }

        String schmea = entity.getSchmea();
        if (schmea != null) {
            stmt.bindString(2, schmea);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        // The timestamp is primitive, so it is bound with no null check.
        stmt.bindLong(4, entity.getRecentUseTimeStamp());
    }

    /**
     * Binds the same values as the DatabaseStatement overload. The two must stay identical, or
     * rows would differ depending on which statement type AbstractDao uses.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MagicRecentFeature entity) {
        stmt.clearBindings();

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }

        String schmea = entity.getSchmea();
        if (schmea != null) {
            stmt.bindString(2, schmea);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getRecentUseTimeStamp());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so the key sits at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public MagicRecentFeature readEntity(Cursor cursor, int offset) {
        MagicRecentFeature entity = new MagicRecentFeature();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MagicRecentFeature entity, int offset) {
        entity.setUuid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSchmea(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Read with getLong and no isNull check, since the column is NOT NULL.
        entity.setRecentUseTimeStamp(cursor.getLong(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(MagicRecentFeature entity, long rowId) {
        // The key is the uuid the entity already has. rowId is ignored because a TEXT primary key
        // is not the rowid.
        return entity.getUuid();
    }

    @Override
    public String getKey(MagicRecentFeature entity) {
        if (entity != null) {
            return entity.getUuid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MagicRecentFeature entity) {
        // Unlike getKey, this dereferences entity directly, so it does not accept null.
        return entity.getUuid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
