/*
 * Maps MagicScanImage objects to rows of magic_scan_image, keyed by the image path string.
 * AbstractDao writes rows through bindValues, rebuilds them with readEntity, and identifies them
 * with getKey and hasKey. Column positions are shared by Properties, CREATE TABLE, the bind
 * indexes and the cursor offsets.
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
 * DAO for table "magic_scan_image".
 */
public class MagicScanImageDao extends AbstractDao<MagicScanImage, String> {

    public static final String TABLENAME = "magic_scan_image";

    /**
     * Properties of entity MagicScanImage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The image path itself is the primary key, so a path can occupy only one row. Inserting
         * the same path again conflicts with the existing row.
         */
        public final static Property ImagePath = new Property(0, String.class, "imagePath", true, "image_path");
        public final static Property ImageCreateTime = new Property(1, long.class, "imageCreateTime", false, "image_create_time");
    }

    public MagicScanImageDao(DaoConfig config) {
        super(config);
    }

    public MagicScanImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"magic_scan_image\" (" + //
                "\"image_path\" TEXT PRIMARY KEY NOT NULL ," + // 0: imagePath
                "\"image_create_time\" INTEGER NOT NULL);"); // 1: imageCreateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"magic_scan_image\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MagicScanImage entity) {
        // Clears old bindings so that a null imagePath becomes NULL rather than the previous
        // entity's value. The NOT NULL primary key then rejects the insert.
        stmt.clearBindings();

        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(1, imagePath);
        }
        // Parameter indexes are 1-based, one more than each Property ordinal: image_path is 1 and
        // image_create_time is 2.
        stmt.bindLong(2, entity.getImageCreateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MagicScanImage entity) {
        stmt.clearBindings();

        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(1, imagePath);
        }
        stmt.bindLong(2, entity.getImageCreateTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Columns are read relative to offset, so the key is at offset + 0, and a NULL there gives
        // a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public MagicScanImage readEntity(Cursor cursor, int offset) {
        MagicScanImage entity = new MagicScanImage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MagicScanImage entity, int offset) {
        // Only the text column gets a null check. image_create_time is NOT NULL and is read
        // straight into a long.
        entity.setImagePath(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setImageCreateTime(cursor.getLong(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(MagicScanImage entity, long rowId) {
        // Returns the path already on the entity. The rowId from the insert is unused because the
        // key is not the rowid.
        return entity.getImagePath();
    }

    @Override
    public String getKey(MagicScanImage entity) {
        if (entity != null) {
            return entity.getImagePath();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MagicScanImage entity) {
        // Dereferences entity without a null check, unlike getKey.
        return entity.getImagePath() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
