/*
 * Stores RecommendUser objects in the "recommend_user" table, keyed by the String msgKey. The User
 * object is kept as a single TEXT column. On write, the bindValues overloads turn the User into a
 * string with UserConverter. On read, readEntity turns that string back into a User. The msg_key
 * column is the primary key, so an entity must have msgKey set before it is inserted.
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

/**
 * DAO for table "recommend_user". The user is stored as JSON text.
 */
public class RecommendUserDao extends AbstractDao<RecommendUser, String> {

    public static final String TABLENAME = "recommend_user";

    /**
     * Properties of entity RecommendUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The property name is "msgKey", but its SQL column is "msg_key"; query conditions use the
         * column name from this Property.
         */
        public final static Property MsgKey = new Property(0, String.class, "msgKey", true, "msg_key");
        /**
         * Typed as String, not User, because queries see the converted TEXT value, not the object.
         */
        public final static Property User = new Property(1, String.class, "user", false, "user");
    }

    /**
     * A single converter instance serves both directions, turning a User into a database string
     * and a string back into a User.
     */
    private final UserConverter userConverter = new UserConverter();

    public RecommendUserDao(DaoConfig config) {
        super(config);
    }

    public RecommendUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only the key is NOT NULL; the user column may be NULL when no User is set.
        db.execSQL("CREATE TABLE " + constraint + "\"recommend_user\" (" + //
                "\"msg_key\" TEXT PRIMARY KEY NOT NULL ," + // 0: msgKey
                "\"user\" TEXT);"); // 1: user
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"recommend_user\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecommendUser entity) {
        stmt.clearBindings();

        String msgKey = entity.getMsgKey();
        if (msgKey != null) {
            stmt.bindString(1, msgKey);
        }

        // The converter runs only for a non-null User; otherwise slot 2 stays NULL after
        // clearBindings.
        User user = entity.getUser();
        if (user != null) {
            stmt.bindString(2, userConverter.convertToDatabaseValue(user));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RecommendUser entity) {
        stmt.clearBindings();

        String msgKey = entity.getMsgKey();
        if (msgKey != null) {
            stmt.bindString(1, msgKey);
        }

        User user = entity.getUser();
        if (user != null) {
            // Must stay the same as the DatabaseStatement overload above, with the key in slot 1
            // and the converted user in slot 2.
            stmt.bindString(2, userConverter.convertToDatabaseValue(user));
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public RecommendUser readEntity(Cursor cursor, int offset) {
        RecommendUser entity = new RecommendUser();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RecommendUser entity, int offset) {
        entity.setMsgKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // A NULL user column gives a null User without calling the converter; otherwise the stored
        // text is parsed back into a new User object.
        entity.setUser(cursor.isNull(offset + 1) ? null : userConverter.convertToEntityProperty(cursor.getString(offset + 1)));
    }

    @Override
    protected final String updateKeyAfterInsert(RecommendUser entity, long rowId) {
        // The key is the msgKey the caller set, so the rowId from the insert is not used.
        return entity.getMsgKey();
    }

    @Override
    public String getKey(RecommendUser entity) {
        if (entity != null) {
            return entity.getMsgKey();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecommendUser entity) {
        // The entity must be non-null, because this method calls getMsgKey on it directly.
        return entity.getMsgKey() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
