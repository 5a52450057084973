/*
 * Maps UnVerifyFeatureRecord to the unverify_feature_model table through greenDAO's AbstractDao.
 * Writing goes through bindValues, which puts featureId at parameter 1 and the int value at
 * parameter 2. Reading goes through readKey and the two readEntity methods, which take the same
 * two columns starting at a cursor offset. The key is the featureId string itself, so the SQLite
 * rowId from an insert is ignored, and getKey, hasKey and updateKeyAfterInsert all return or test
 * featureId.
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
 * UnVerifyFeatureRecord のテーブルを扱う DAO.
 */
public class UnVerifyFeatureRecordDao extends AbstractDao<UnVerifyFeatureRecord, String> {

    public static final String TABLENAME = "unverify_feature_model";

    /**
     * Properties of entity UnVerifyFeatureRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 must match the column order in createTable and the offset+0 and
         * offset+1 cursor reads below. Only FeatureId is flagged as the primary key.
         */
        public final static Property FeatureId = new Property(0, String.class, "featureId", true, "featureId");
        public final static Property HasShowTipOnVideoPreAct = new Property(1, int.class, "hasShowTipOnVideoPreAct", false, "HAS_SHOW_TIP_ON_VIDEO_PRE_ACT");
    }


    public UnVerifyFeatureRecordDao(DaoConfig config) {
        super(config);
    }

    public UnVerifyFeatureRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * テーブルが存在しない場合、作る
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS
        // "unverify_feature_model" (...), so calling it on an existing table does nothing instead
        // of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" +
                "\"featureId\" TEXT PRIMARY KEY NOT NULL ," + // 0: featureId
                "\"HAS_SHOW_TIP_ON_VIDEO_PRE_ACT\" INTEGER NOT NULL );"); // 1: hasShowTipOnVideoPreAct
    }

    /** テーブルが存在する場合、削除する */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UnVerifyFeatureRecord entity) {
        // Clearing first matters because the statement is reused. A null featureId is skipped
        // below, and without the clear, parameter 1 would keep the previous record's value instead
        // of being NULL, which the NOT NULL primary key rejects.
        stmt.clearBindings();

        String featureId = entity.getFeatureId();
        if (featureId != null) {
            stmt.bindString(1, featureId);
        }
        // The int widens to long for bindLong. This parameter is always bound, so the NOT NULL
        // column always gets a value.
        stmt.bindLong(2, entity.getHasShowTipOnVideoPreAct());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UnVerifyFeatureRecord entity) {
        // Mirrors the DatabaseStatement version above for greenDAO's SQLiteStatement path; both
        // must bind the same parameters in the same positions.
        stmt.clearBindings();

        String featureId = entity.getFeatureId();
        if (featureId != null) {
            stmt.bindString(1, featureId);
        }
        stmt.bindLong(2, entity.getHasShowTipOnVideoPreAct());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so a query that returns
        // other columns first can still be read; a NULL key column gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** カーソルからエンティティを作る. */
    @Override
    public UnVerifyFeatureRecord readEntity(Cursor cursor, int offset) {
        UnVerifyFeatureRecord entity = new UnVerifyFeatureRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // featureId
                cursor.getInt(offset + 1) // hasShowTipOnVideoPreAct
        );
        return entity;
    }

    /** 既存のエンティティにカーソルの値を読み込む. */
    @Override
    public void readEntity(Cursor cursor, UnVerifyFeatureRecord entity, int offset) {
        entity.setFeatureId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // Overwrites both fields of the given entity. A NULL featureId column sets the key to null
        // rather than leaving the old one.
        entity.setHasShowTipOnVideoPreAct(cursor.getInt(offset + 1));
    }

    /** 挿入後のキーを返す。rowId は使わない。 */
    @Override
    protected final String updateKeyAfterInsert(UnVerifyFeatureRecord entity, long rowId) {
        return entity.getFeatureId();
    }

    /** エンティティのキーを返す。エンティティが null なら null を返す。 */
    @Override
    public String getKey(UnVerifyFeatureRecord entity) {
        if (entity != null) {
            return entity.getFeatureId();
        } else {
            return null;
        }

    }

    @Override
    public boolean hasKey(UnVerifyFeatureRecord entity) {
        // Unlike getKey, this dereferences entity, so callers must pass a non-null record.
        return entity.getFeatureId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update and refresh existing instances in place, through
        // the setters used by readEntity(cursor, entity, offset).
        return true;
    }

}
