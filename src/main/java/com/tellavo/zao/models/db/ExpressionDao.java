/*
 * Maps Expression objects to rows of the "expression" table and back, keyed by the taskid string
 * rather than a SQLite row id. Properties lists the twelve columns by ordinal, and createTable
 * declares them in that same order. The two bindValues methods write them as 1-based statement
 * parameters, while readEntity and readKey read them as 0-based cursor columns shifted by an
 * offset. Those numberings must stay aligned: taskid is ordinal 8, parameter 9 and cursor column
 * offset + 8. Any column change has to be made in all of them and in the Expression constructor's
 * argument order.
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
 * DAO for table "expression".
*/
public class ExpressionDao extends AbstractDao<Expression, String> {

    /**
     * Table name matching the quoted name in the CREATE and DROP strings below; those strings
     * repeat the name instead of reading this constant.
     */
    public static final String TABLENAME = "expression";

    /**
     * Properties of entity Expression, one per column.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name. The
         * column name must match createTable exactly, so videoid maps to the mixed-case column
         * videoId, while the other columns keep the property name.
         */
        public final static Property Videoid = new Property(0, String.class, "videoid", false, "videoId");
        public final static Property Url = new Property(1, String.class, "url", false, "url");
        public final static Property Cover = new Property(2, String.class, "cover", false, "cover");
        public final static Property Pre_cover = new Property(3, String.class, "pre_cover", false, "pre_cover");
        public final static Property Clipid = new Property(4, String.class, "clipid", false, "clipid");
        public final static Property Width = new Property(5, int.class, "width", false, "width");
        public final static Property Height = new Property(6, int.class, "height", false, "height");
        public final static Property Packageid = new Property(7, String.class, "packageid", false, "packageid");
        /**
         * The only property flagged as primary key; its String type is this DAO's key type.
         */
        public final static Property Taskid = new Property(8, String.class, "taskid", true, "taskid");
        public final static Property Status = new Property(9, int.class, "status", false, "status");
        public final static Property Sort = new Property(10, int.class, "sort", false, "sort");
        public final static Property Time = new Property(11, long.class, "time", false, "time");
    }


    /**
     * Builds the DAO without a session; DaoSession uses the two-argument form below.
     */
    public ExpressionDao(DaoConfig config) {
        super(config);
    }
    
    public ExpressionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does not fail on an existing table. The primitive
        // fields width, height, status, sort and time are declared NOT NULL because their Java
        // types cannot hold null.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"expression\" (" + //
                "\"videoId\" TEXT," + // 0: videoid
                "\"url\" TEXT," + // 1: url
                "\"cover\" TEXT," + // 2: cover
                "\"pre_cover\" TEXT," + // 3: pre_cover
                "\"clipid\" TEXT," + // 4: clipid
                "\"width\" INTEGER NOT NULL ," + // 5: width
                "\"height\" INTEGER NOT NULL ," + // 6: height
                "\"packageid\" TEXT," + // 7: packageid
                "\"taskid\" TEXT PRIMARY KEY NOT NULL ," + // 8: taskid
                "\"status\" INTEGER NOT NULL ," + // 9: status
                "\"sort\" INTEGER NOT NULL ," + // 10: sort
                "\"time\" INTEGER NOT NULL );"); // 11: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"expression\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Expression entity) {
        // Clearing first matters because null fields are skipped below. Without it, a statement
        // reused for the next entity would keep the previous entity's value in that slot instead
        // of NULL.
        stmt.clearBindings();
 
        String videoid = entity.getVideoid();
        if (videoid != null) {
            stmt.bindString(1, videoid);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }
 
        String pre_cover = entity.getPre_cover();
        if (pre_cover != null) {
            stmt.bindString(4, pre_cover);
        }
 
        String clipid = entity.getClipid();
        if (clipid != null) {
            stmt.bindString(5, clipid);
        }
        // The ints are widened to long for binding; they are read back with getInt, so the values
        // stay in int range.
        stmt.bindLong(6, entity.getWidth());
        stmt.bindLong(7, entity.getHeight());
 
        String packageid = entity.getPackageid();
        if (packageid != null) {
            stmt.bindString(8, packageid);
        }
 
        // A null taskid leaves parameter 9 NULL, which the NOT NULL primary key rejects, so the
        // insert fails; entities need a taskid before they are written.
        String taskid = entity.getTaskid();
        if (taskid != null) {
            stmt.bindString(9, taskid);
        }
        stmt.bindLong(10, entity.getStatus());
        stmt.bindLong(11, entity.getSort());
        stmt.bindLong(12, entity.getTime());
    }

    /**
     * Same bindings as the method above, but for the platform SQLiteStatement type. The two must
     * stay identical, because which one runs depends on the statement type in use.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Expression entity) {
        stmt.clearBindings();
 
        String videoid = entity.getVideoid();
        if (videoid != null) {
            stmt.bindString(1, videoid);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }
 
        String pre_cover = entity.getPre_cover();
        if (pre_cover != null) {
            stmt.bindString(4, pre_cover);
        }
 
        String clipid = entity.getClipid();
        if (clipid != null) {
            stmt.bindString(5, clipid);
        }
        stmt.bindLong(6, entity.getWidth());
        stmt.bindLong(7, entity.getHeight());
 
        String packageid = entity.getPackageid();
        if (packageid != null) {
            stmt.bindString(8, packageid);
        }
 
        String taskid = entity.getTaskid();
        if (taskid != null) {
            stmt.bindString(9, taskid);
        }
        stmt.bindLong(10, entity.getStatus());
        stmt.bindLong(11, entity.getSort());
        stmt.bindLong(12, entity.getTime());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor row. With offset 0 the key
        // comes from column 8; with offset 12, as when another entity's twelve columns come first,
        // it comes from column 20.
        return cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
    }    

    /** @inheritdoc */
    @Override
    public Expression readEntity(Cursor cursor, int offset) {
        // Arguments follow the Expression constructor's parameter order, which must match the
        // column order. The TEXT columns map SQL NULL to Java null, while the NOT NULL integer
        // columns are read directly without a null check.
        Expression entity = new Expression( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // videoid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cover
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pre_cover
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // clipid
            cursor.getInt(offset + 5), // width
            cursor.getInt(offset + 6), // height
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // packageid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // taskid
            cursor.getInt(offset + 9), // status
            cursor.getInt(offset + 10), // sort
            cursor.getLong(offset + 11) // time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Expression entity, int offset) {
        // Overwrites every field of an existing object in place from the row, which serves for
        // refreshing an entity already held in memory instead of creating a new one.
        entity.setVideoid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCover(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPre_cover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setClipid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWidth(cursor.getInt(offset + 5));
        entity.setHeight(cursor.getInt(offset + 6));
        entity.setPackageid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTaskid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setStatus(cursor.getInt(offset + 9));
        entity.setSort(cursor.getInt(offset + 10));
        entity.setTime(cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Expression entity, long rowId) {
        // The entity supplies its own key, so the SQLite rowId from the insert is ignored and the
        // existing taskid is returned.
        return entity.getTaskid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Expression entity) {
        // Unlike hasKey below, this accepts a null entity and returns a null key for it.
        if(entity != null) {
            return entity.getTaskid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Expression entity) {
        // Expects a non-null entity; returns true whenever taskid is set, even if no row with that
        // key exists yet.
        return entity.getTaskid() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update and refresh calls on these entities.
        return true;
    }
    
}
