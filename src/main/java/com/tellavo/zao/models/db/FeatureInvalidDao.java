/*
 * Maps FeatureInvalid objects to the two-column "feature_invalid" table, with the image source
 * path as the String primary key and the scan type as an integer. Column order is the same in
 * Properties, in createTable, in bindValues parameters 1 and 2, and in cursor columns offset + 0
 * and offset + 1, so a change to one must be matched in the others. A plain insert of a path that
 * is already stored violates the primary key, while a replacing insert overwrites that row.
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
 * DAO for table "feature_invalid".
*/
public class FeatureInvalidDao extends AbstractDao<FeatureInvalid, String> {

    public static final String TABLENAME = "feature_invalid";

    /**
     * Properties of entity FeatureInvalid, one per column.
     */
    public static class Properties {
        /**
         * The key column is the upper-case IMG_SOURCE_PATH, while scanType keeps its property name
         * as its column name; each must match createTable and any existing table exactly.
         */
        public final static Property ImgSourcePath = new Property(0, String.class, "imgSourcePath", true, "IMG_SOURCE_PATH");
        public final static Property ScanType = new Property(1, int.class, "scanType", false, "scanType");
    }


    public FeatureInvalidDao(DaoConfig config) {
        super(config);
    }
    
    public FeatureInvalidDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"feature_invalid\" (" + //
                "\"IMG_SOURCE_PATH\" TEXT PRIMARY KEY NOT NULL ," + // 0: imgSourcePath
                "\"scanType\" INTEGER NOT NULL );"); // 1: scanType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"feature_invalid\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, FeatureInvalid entity) {
        // Cleared first so that a null path is bound as NULL rather than left over from a previous
        // entity; the NOT NULL key then rejects the insert.
        stmt.clearBindings();
 
        String imgSourcePath = entity.getImgSourcePath();
        if (imgSourcePath != null) {
            stmt.bindString(1, imgSourcePath);
        }
        stmt.bindLong(2, entity.getScanType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FeatureInvalid entity) {
        stmt.clearBindings();
 
        String imgSourcePath = entity.getImgSourcePath();
        if (imgSourcePath != null) {
            stmt.bindString(1, imgSourcePath);
        }
        stmt.bindLong(2, entity.getScanType());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The path is this entity's first column, so the key is read at the offset itself; for
        // example, at column 3 when this entity's columns start at 3.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FeatureInvalid readEntity(Cursor cursor, int offset) {
        // The stored scanType is passed to the two-argument constructor, so it replaces the
        // field's default type.
        FeatureInvalid entity = new FeatureInvalid( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // imgSourcePath
            cursor.getInt(offset + 1) // scanType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FeatureInvalid entity, int offset) {
        entity.setImgSourcePath(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setScanType(cursor.getInt(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(FeatureInvalid entity, long rowId) {
        // The path already is the key, so the SQLite rowId from the insert is discarded.
        return entity.getImgSourcePath();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(FeatureInvalid entity) {
        if(entity != null) {
            return entity.getImgSourcePath();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(FeatureInvalid entity) {
        // Expects a non-null entity, unlike getKey above; returns true whenever a path is set.
        return entity.getImgSourcePath() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update and refresh calls on these entities.
        return true;
    }
    
}
