/*
 * Maps Session objects to the "session" table for greenDAO, keyed by session_id. On write, the two
 * bindValues overloads fill seven 1-based slots in column order. In that step, User and MomMessage
 * are turned into TEXT by their converters. On read, readEntity fills the same fields from 0-based
 * cursor offsets and converts those two columns back into objects. The Properties ordinals, the
 * CREATE TABLE column order, the bind slots and the cursor offsets must all stay in the same
 * order.
 */
package com.tellavo.zao.models.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.tellavo.zao.db.converter.MomMessageConverter;
import com.tellavo.zao.db.converter.UserConverter;
import com.tellavo.zao.models.account.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "session". The user and the last message are stored as JSON text.
 */
public class SessionDao extends AbstractDao<Session, String> {

    public static final String TABLENAME = "session";

    /**
     * Properties of entity Session.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This property is the primary key; its SQL column keeps the Java field name, session_id.
         */
        public final static Property Session_id = new Property(0, String.class, "session_id", true, "session_id");
        public final static Property Status = new Property(1, int.class, "status", false, "status");
        /**
         * User and LastMsg are typed as String because the table stores their converted JSON text,
         * not the objects.
         */
        public final static Property User = new Property(2, String.class, "user", false, "user");
        public final static Property LastMsg = new Property(3, String.class, "lastMsg", false, "last_msg");
        /**
         * The Java names are camelCase, while the SQL columns use underscores, for example
         * unreadCount maps to unread_count.
         */
        public final static Property UnreadCount = new Property(4, int.class, "unreadCount", false, "unread_count");
        public final static Property LastMsgText = new Property(5, String.class, "lastMsgText", false, "last_msg_text");
        public final static Property LastMsgTime = new Property(6, long.class, "lastMsgTime", false, "last_msg_time");
    }

    /**
     * One instance of each converter per DAO is used by both bindValues overloads and by
     * readEntity.
     */
    private final UserConverter userConverter = new UserConverter();
    private final MomMessageConverter momMessageConverter = new MomMessageConverter();

    public SessionDao(DaoConfig config) {
        super(config);
    }

    public SessionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The status, unread_count and last_msg_time columns are NOT NULL, which matches their
        // primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "\"session\" (" + //
                "\"session_id\" TEXT PRIMARY KEY NOT NULL ," + // 0: session_id
                "\"status\" INTEGER NOT NULL ," + // 1: status
                "\"user\" TEXT ," + // 2: user
                "\"last_msg\" TEXT ," + // 3: lastMsg
                "\"unread_count\" INTEGER NOT NULL ," + // 4: unreadCount
                "\"last_msg_text\" TEXT ," + // 5: lastMsgText
                "\"last_msg_time\" INTEGER NOT NULL);"); // 6: lastMsgTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"session\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Session entity) {
        // Clearing first means a null session_id, user, lastMsg or lastMsgText is written as NULL,
        // not as the value bound for an earlier entity.
        stmt.clearBindings();

        String session_id = entity.getSession_id();
        if (session_id != null) {
            stmt.bindString(1, session_id);
        }
        // Primitives are bound without a null check; for example, status 2 with unreadCount 0
        // binds 2 to slot 2 and 0 to slot 5.
        stmt.bindLong(2, entity.getStatus());

        // Reads the public fields directly, while session_id and status go through their getters;
        // either way gives the same values.
        User user = entity.user;
        if (user != null) {
            stmt.bindString(3, userConverter.convertToDatabaseValue(user));
        }

        MomMessage lastMsg = entity.lastMsg;
        if (lastMsg != null) {
            // Converted only when non-null, so a session with no last message leaves last_msg
            // NULL.
            stmt.bindString(4, momMessageConverter.convertToDatabaseValue(lastMsg));
        }
        stmt.bindLong(5, entity.unreadCount);

        String lastMsgText = entity.lastMsgText;
        if (lastMsgText != null) {
            stmt.bindString(6, lastMsgText);
        }
        // The time goes into slot 7, the last column in the table.
        stmt.bindLong(7, entity.lastMsgTime);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Session entity) {
        stmt.clearBindings();

        // Must stay the same as the DatabaseStatement overload above, slot for slot.
        String session_id = entity.getSession_id();
        if (session_id != null) {
            stmt.bindString(1, session_id);
        }
        stmt.bindLong(2, entity.getStatus());

        User user = entity.user;
        if (user != null) {
            stmt.bindString(3, userConverter.convertToDatabaseValue(user));
        }

        MomMessage lastMsg = entity.lastMsg;
        if (lastMsg != null) {
            stmt.bindString(4, momMessageConverter.convertToDatabaseValue(lastMsg));
        }
        stmt.bindLong(5, entity.unreadCount);

        String lastMsgText = entity.lastMsgText;
        if (lastMsgText != null) {
            stmt.bindString(6, lastMsgText);
        }
        stmt.bindLong(7, entity.lastMsgTime);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset moves every read when this table's columns do not start at cursor index 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Session readEntity(Cursor cursor, int offset) {
        Session entity = new Session();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Session entity, int offset) {
        entity.setSession_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // Read without a null check because the status column is NOT NULL.
        entity.setStatus(cursor.getInt(offset + 1));
        // A NULL column gives a null User without calling the converter; otherwise the stored text
        // is parsed into a new User.
        entity.user = cursor.isNull(offset + 2) ? null : userConverter.convertToEntityProperty(cursor.getString(offset + 2));
        // The same rule as for the user column applies to the last message, through
        // MomMessageConverter.
        entity.lastMsg = cursor.isNull(offset + 3) ? null : momMessageConverter.convertToEntityProperty(cursor.getString(offset + 3));
        entity.unreadCount = cursor.getInt(offset + 4);
        entity.lastMsgText = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        // Read with getLong because the Java field is a long, so large values are not cut down to
        // an int.
        entity.lastMsgTime = cursor.getLong(offset + 6);
    }

    @Override
    protected final String updateKeyAfterInsert(Session entity, long rowId) {
        // The key stays the caller's session_id, and the SQLite rowId is ignored.
        return entity.getSession_id();
    }

    @Override
    public String getKey(Session entity) {
        if (entity != null) {
            // Returns null for a null entity instead of throwing.
            return entity.getSession_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Session entity) {
        // The entity must be non-null here, because this method dereferences it without a check.
        return entity.getSession_id() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update existing session rows, for example when only the unread count or
        // the last message changes.
        return true;
    }

}
