/*
 * Stores DanceUploadImgInfo records in the dance_img_upload_info SQLite table through greenDAO.
 * createTable builds three nullable TEXT columns and a unique index on (md5, type). The bindValues
 * overloads copy an entity into an insert or update statement, and the readEntity methods rebuild
 * an entity from a cursor row. The table has no primary key, so the key methods all report none.
 * Column positions 0, 1 and 2 are shared by Properties, the CREATE statement, the bind calls and
 * the cursor reads, so they must change together.
 */
package com.tellavo.zao.models.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.tellavo.zao.myyh.bean.DanceUploadImgInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DanceUploadImgInfoDao extends AbstractDao<DanceUploadImgInfo, Void> {

    public static final String TABLENAME = "dance_img_upload_info";

    /**
     * Properties of entity DanceUploadImgInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 follow the table's column order, and none is flagged as the primary key.
         */
        public final static Property Type = new Property(0, String.class, "type", false, "type");
        public final static Property Md5 = new Property(1, String.class, "md5", false, "md5");
        public final static Property Upload_info = new Property(2, String.class, "upload_info", false, "upload_info");
    }


    public DanceUploadImgInfoDao(DaoConfig config) {
        super(config);
    }

    public DanceUploadImgInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, both the table and the index statements get IF NOT EXISTS, so
        // running this on an existing schema does nothing instead of failing. A second row with
        // the same md5 and type breaks the unique index. Rows with a null md5 or type do not
        // clash, because SQLite treats NULLs as distinct in unique indexes.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"dance_img_upload_info\" (" + //
                "\"type\" TEXT," + // 0: type
                "\"md5\" TEXT," + // 1: md5
                "\"upload_info\" TEXT);"); // 2: upload_info
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_dance_img_upload_info_md5_type ON \"dance_img_upload_info\"" +
                " (\"md5\" ASC,\"type\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"dance_img_upload_info\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DanceUploadImgInfo entity) {
        // Clearing comes first because a null field is skipped rather than bound; without it, the
        // previous entity's value at that slot would be written, while after clearing the column
        // gets NULL. Bind slots are 1-based, so property 0 goes to slot 1.
        stmt.clearBindings();

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(1, type);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(2, md5);
        }

        String upload_info = entity.getUpload_info();
        if (upload_info != null) {
            stmt.bindString(3, upload_info);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DanceUploadImgInfo entity) {
        // Same binding as the overload above, for the raw Android statement type.
        stmt.clearBindings();

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(1, type);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(2, md5);
        }

        String upload_info = entity.getUpload_info();
        if (upload_info != null) {
            stmt.bindString(3, upload_info);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Returns null because the entity has no key column; getKey and hasKey agree with this.
        return null;
    }

    /** @inheritdoc */
    @Override
    public DanceUploadImgInfo readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so with offset 3 the type,
        // md5 and upload_info come from columns 3, 4 and 5. A SQL NULL stays a Java null.
        DanceUploadImgInfo entity = new DanceUploadImgInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // type
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // md5
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // upload_info
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DanceUploadImgInfo entity, int offset) {
        entity.setType(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMd5(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpload_info(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(DanceUploadImgInfo entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(DanceUploadImgInfo entity) {
        return null;
    }

    @Override
    public boolean hasKey(DanceUploadImgInfo entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }


}
