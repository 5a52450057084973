/*
 * Maps WaitingUser to the waiting_user table through greenDAO's AbstractDao, keyed by the
 * session_id string. The User object is kept in the user TEXT column: bindValues turns it into
 * text through the DAO's UserConverter, and the readEntity methods turn the text back into a User.
 * A null User leaves the column NULL, and a NULL column reads back as a null User, so the
 * converter only sees non-null values. The rowId from an insert is ignored, because the key is
 * session_id itself.
 */
package com.tellavo.zao.models.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.tellavo.zao.db.converter.UserConverter;
import com.tellavo.zao.models.account.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class WaitingUserDao extends AbstractDao<WaitingUser, String> {

    public static final String TABLENAME = "waiting_user";

    /**
     * Properties of entity WaitingUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 and 1 match the column order in createTable and the offset+0 and offset+1
         * cursor reads. The column names are lowercase, as in the CREATE TABLE statement.
         */
        public final static Property Session_id = new Property(0, String.class, "session_id", true, "session_id");
        public final static Property User = new Property(1, String.class, "user", false, "user");
    }

    /**
     * One converter per DAO instance, used both to write and to read the user column. deserialize
     * must accept whatever serialize produces, or stored users cannot be restored.
     */
    private final UserConverter userConverter = new UserConverter();

    public WaitingUserDao(DaoConfig config) {
        super(config);
    }

    public WaitingUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** テーブルが存在しない場合、作る。 */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Unlike session_id, the user column has no NOT NULL constraint, so rows without a User
        // are allowed.
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" + //
                "\"session_id\" TEXT PRIMARY KEY NOT NULL ," + // 0: session_id
                "\"user\" TEXT);"); // 1: user
    }

    /** テーブルが存在する場合、削除する */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WaitingUser entity) {
        // Clearing first stops a reused statement from carrying the previous entity's values into
        // parameters that are skipped below when session_id or user is null.
        stmt.clearBindings();

        String session_id = entity.getSession_id();
        if (session_id != null) {
            stmt.bindString(1, session_id);
        }

        User user = entity.getUser();
        if (user != null) {
            // Only non-null users reach serialize; a null one leaves parameter 2 NULL after
            // clearBindings.
            stmt.bindString(2, userConverter.serialize(user));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WaitingUser entity) {
        // Same binding as the DatabaseStatement version above, for greenDAO's SQLiteStatement
        // path. The two must stay in step.
        stmt.clearBindings();

        String session_id = entity.getSession_id();
        if (session_id != null) {
            stmt.bindString(1, session_id);
        }

        User user = entity.getUser();
        if (user != null) {
            stmt.bindString(2, userConverter.serialize(user));
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** カーソルからエンティティを作る。 */
    @Override
    public WaitingUser readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row. The isNull check comes before
        // deserialize, so NULL text never reaches the converter.
        WaitingUser entity = new WaitingUser( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // session_id
                cursor.isNull(offset + 1) ? null : userConverter.deserialize(cursor.getString(offset + 1)) // user
        );
        return entity;
    }

    /** 既存のエンティティにカーソルの値を読み込む。 */
    @Override
    public void readEntity(Cursor cursor, WaitingUser entity, int offset) {
        entity.setSession_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // Overwrites both fields and sets user to null when the column is NULL, so a refreshed
        // entity does not keep an old User.
        entity.setUser(cursor.isNull(offset + 1) ? null : userConverter.deserialize(cursor.getString(offset + 1)));
    }

    /** 挿入後のキーを返す。rowId は使わない。 */
    @Override
    protected final String updateKeyAfterInsert(WaitingUser entity, long rowId) {
        return entity.getSession_id();
    }

    /** エンティティのキーを返す。エンティティが null なら null を返す。 */
    @Override
    public String getKey(WaitingUser entity) {
        if (entity != null) {
            return entity.getSession_id();
        } else {
            return null;
        }

    }

    @Override
    public boolean hasKey(WaitingUser entity) {
        // Dereferences entity, so unlike getKey it needs a non-null argument.
        return entity.getSession_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update and refresh existing WaitingUser objects in place
        // through the setters used in readEntity.
        return true;
    }

}
