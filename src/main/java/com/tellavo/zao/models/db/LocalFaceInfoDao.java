/*
 * Maps LocalFaceInfo objects to the SQLite table local_face_info through greenDAO's AbstractDao,
 * keyed by the String remoteFaceId. Properties, createTable, both bindValues methods and both
 * readEntity methods share one column order: remoteFaceId, featureData, status, remainUseCount.
 * Statement slots sit at ordinal + 1 and cursor columns at offset + ordinal, so a change to the
 * layout must be made in all of them together. The key is always supplied by the caller and never
 * generated by the database.
 */
package com.tellavo.zao.models.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class LocalFaceInfoDao extends AbstractDao<LocalFaceInfo, String> {

    public static final String TABLENAME = "local_face_info";

    public static class Properties {
        /**
         * Column names equal field names here, so each Property's field and column strings are the
         * same.
         */
        public final static Property RemoteFaceId = new Property(0, String.class, "remoteFaceId", true, "remoteFaceId");
        public final static Property FeatureData = new Property(1, String.class, "featureData", false, "featureData");
        public final static Property Status = new Property(2, int.class, "status", false, "status");
        public final static Property RemainUseCount = new Property(3, int.class, "remainUseCount", false, "remainUseCount");
    }


    public LocalFaceInfoDao(DaoConfig config) {
        super(config);
    }

    public LocalFaceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only featureData may be NULL. status and remainUseCount are NOT NULL integers and the
        // key is NOT NULL text, so an entity without remoteFaceId cannot be inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"local_face_info\" (" +
                "\"remoteFaceId\" TEXT PRIMARY KEY NOT NULL ," + // 0: remoteFaceId
                "\"featureData\" TEXT," + // 1: featureData
                "\"status\" INTEGER NOT NULL ," + // 2: status
                "\"remainUseCount\" INTEGER NOT NULL );"); // 3: remainUseCount
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"local_face_info\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalFaceInfo entity) {
        // Resets slots left over from the previous entity, since a null featureData is written by
        // binding nothing to slot 2.
        stmt.clearBindings();

        String remoteFaceId = entity.getRemoteFaceId();
        if (remoteFaceId != null) {
            stmt.bindString(1, remoteFaceId);
        }

        String featureData = entity.getFeatureData();
        if (featureData != null) {
            stmt.bindString(2, featureData);
        }
        stmt.bindLong(3, entity.getStatus());
        stmt.bindLong(4, entity.getRemainUseCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalFaceInfo entity) {
        // Same binding for a raw SQLiteStatement; it must keep the same slot order as the form
        // above.
        stmt.clearBindings();

        String remoteFaceId = entity.getRemoteFaceId();
        if (remoteFaceId != null) {
            stmt.bindString(1, remoteFaceId);
        }

        String featureData = entity.getFeatureData();
        if (featureData != null) {
            stmt.bindString(2, featureData);
        }
        stmt.bindLong(3, entity.getStatus());
        stmt.bindLong(4, entity.getRemainUseCount());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public LocalFaceInfo readEntity(Cursor cursor, int offset) {
        // Null text columns become Java null, and the two int columns are NOT NULL and read
        // directly. For example, a row ('f1', NULL, 1, 5) gives featureData null and
        // remainUseCount 5.
        LocalFaceInfo entity = new LocalFaceInfo(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // remoteFaceId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // featureData
                cursor.getInt(offset + 2), // status
                cursor.getInt(offset + 3) // remainUseCount
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, LocalFaceInfo entity, int offset) {
        // Overwrites all four fields of an existing object in place; the class has no memory-only
        // state to preserve.
        entity.setRemoteFaceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFeatureData(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.getInt(offset + 2));
        entity.setRemainUseCount(cursor.getInt(offset + 3));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final String updateKeyAfterInsert(LocalFaceInfo entity, long rowId) {
        // Returns the caller-set remoteFaceId; the rowid from the insert is not used.
        return entity.getRemoteFaceId();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(LocalFaceInfo entity) {
        if (entity != null) {
            return entity.getRemoteFaceId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(LocalFaceInfo entity) {
        // Needs a non-null entity, unlike getKey, which returns null when given null.
        return entity.getRemoteFaceId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
