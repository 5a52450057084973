/*
 * Maps MakeVideoFeature objects to rows of make_video_feature for AbstractDao. Unlike the
 * text-keyed tables, the key is an INTEGER AUTOINCREMENT id. A row inserted with a null id gets
 * its id from SQLite, and updateKeyAfterInsert copies that rowId back onto the entity so later
 * updates and deletes can find it. Booleans are stored as 0 or 1.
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
 * DAO for table "make_video_feature".
 */
public class MakeVideoFeatureDao extends AbstractDao<MakeVideoFeature, Long> {

    public static final String TABLENAME = "make_video_feature";

    /**
     * Properties of entity MakeVideoFeature.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Uses Long.class rather than long.class, matching the nullable id on the entity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property FeatureId = new Property(1, String.class, "featureId", false, "feature_id");
        public final static Property FeatureOwnerType = new Property(2, int.class, "featureOwnerType", false, "feature_owner_type");
        public final static Property MakeStatus = new Property(3, int.class, "makeStatus", false, "make_status");
        public final static Property ShowGuide = new Property(4, boolean.class, "showGuide", false, "show_guide");
    }

    public MakeVideoFeatureDao(DaoConfig config) {
        super(config);
    }

    public MakeVideoFeatureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"make_video_feature\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"feature_id\" TEXT ," + // 1: featureId
                "\"feature_owner_type\" INTEGER NOT NULL ," + // 2: featureOwnerType
                "\"make_status\" INTEGER NOT NULL ," + // 3: makeStatus
                "\"show_guide\" INTEGER NOT NULL);"); // 4: showGuide
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"make_video_feature\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MakeVideoFeature entity) {
        // Clears earlier bindings so that a null id or featureId stays NULL. A NULL id is what
        // makes SQLite generate a new one.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String featureId = entity.getFeatureId();
        if (featureId != null) {
            stmt.bindString(2, featureId);
        }
        stmt.bindLong(3, entity.getFeatureOwnerType());
        stmt.bindLong(4, entity.getMakeStatus());
        // true binds 1 and false binds 0; readEntity reverses this with != 0.
        stmt.bindLong(5, entity.isShowGuide() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MakeVideoFeature entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String featureId = entity.getFeatureId();
        if (featureId != null) {
            stmt.bindString(2, featureId);
        }
        stmt.bindLong(3, entity.getFeatureOwnerType());
        stmt.bindLong(4, entity.getMakeStatus());
        stmt.bindLong(5, entity.isShowGuide() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read as a Long and becomes null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MakeVideoFeature readEntity(Cursor cursor, int offset) {
        MakeVideoFeature entity = new MakeVideoFeature();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MakeVideoFeature entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFeatureId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFeatureOwnerType(cursor.getInt(offset + 2));
        entity.setMakeStatus(cursor.getInt(offset + 3));
        // Any non-zero value reads as true, not only 1.
        entity.setShowGuide(cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(MakeVideoFeature entity, long rowId) {
        // Example: an insert that returns rowId 7 sets the entity's id to 7 and returns 7 as its
        // key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MakeVideoFeature entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MakeVideoFeature entity) {
        // An entity not yet inserted has a null id, so this returns false for it, and
        // AbstractDao's save then inserts rather than updates.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao write the generated id back into the entity after
        // insert.
        return true;
    }

}
