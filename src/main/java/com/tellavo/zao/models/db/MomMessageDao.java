/*
 * Maps MomMessage objects to the fourteen columns of mom_message for AbstractDao. Writing goes
 * through bindValues, which fills parameters 1 to 14 in column order. Reading goes through
 * readEntity, which takes the same columns from the cursor at offset plus ordinal. The id string
 * is the primary key, so inserts keep the caller's id rather than the rowid, and hasKey returns
 * false only for a message with no id.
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
 * DAO for table "mom_message".
 */
public class MomMessageDao extends AbstractDao<MomMessage, String> {

    public static final String TABLENAME = "mom_message";

    /**
     * Properties of entity MomMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 13 here are the column positions used by CREATE TABLE, by bindValues
         * (ordinal + 1) and by readEntity (offset + ordinal). Inserting a column means renumbering
         * all three.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "id");
        public final static Property Session_id = new Property(1, String.class, "session_id", false, "session_id");
        public final static Property Action = new Property(2, String.class, "action", false, "action");
        /**
         * The column names from, to and check are SQL keywords, so any hand-written SQL against
         * this table must quote them as CREATE TABLE does.
         */
        public final static Property From = new Property(3, String.class, "from", false, "from");
        public final static Property To = new Property(4, String.class, "to", false, "to");
        public final static Property Type = new Property(5, int.class, "type", false, "type");
        public final static Property Data = new Property(6, String.class, "data", false, "data");
        public final static Property Time = new Property(7, long.class, "time", false, "time");
        public final static Property Expires = new Property(8, long.class, "expires", false, "expires");
        public final static Property SaveDb = new Property(9, boolean.class, "saveDb", false, "save_db");
        public final static Property Check = new Property(10, boolean.class, "check", false, "check");
        public final static Property SendState = new Property(11, int.class, "sendState", false, "send_state");
        public final static Property SendStateCode = new Property(12, int.class, "sendStateCode", false, "send_state_code");
        public final static Property Tip = new Property(13, String.class, "tip", false, "tip");
    }

    public MomMessageDao(DaoConfig config) {
        super(config);
    }

    public MomMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only id, session_id, action, from, to, data and tip are text columns. All except id may
        // be NULL, and the rest are NOT NULL because they come from primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "\"mom_message\" (" + //
                "\"id\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"session_id\" TEXT ," + // 1: session_id
                "\"action\" TEXT ," + // 2: action
                "\"from\" TEXT ," + // 3: from
                "\"to\" TEXT ," + // 4: to
                "\"type\" INTEGER NOT NULL ," + // 5: type
                "\"data\" TEXT ," + // 6: data
                "\"time\" INTEGER NOT NULL ," + // 7: time
                "\"expires\" INTEGER NOT NULL ," + // 8: expires
                "\"save_db\" INTEGER NOT NULL ," + // 9: saveDb
                "\"check\" INTEGER NOT NULL ," + // 10: check
                "\"send_state\" INTEGER NOT NULL ," + // 11: sendState
                "\"send_state_code\" INTEGER NOT NULL ," + // 12: sendStateCode
                "\"tip\" TEXT);"); // 13: tip
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"mom_message\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MomMessage entity) {
        // Clearing is required before null strings are skipped: an unbound parameter must read as
        // NULL, not as the value from the previous message bound to this reused statement.
        stmt.clearBindings();

        // A null id is left unbound, and the NOT NULL primary key then makes the insert fail.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String session_id = entity.getSession_id();
        if (session_id != null) {
            stmt.bindString(2, session_id);
        }

        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(3, action);
        }

        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(4, from);
        }

        String to = entity.getTo();
        if (to != null) {
            stmt.bindString(5, to);
        }
        // Primitive int and long fields are bound without null checks, with ints widened to long.
        stmt.bindLong(6, entity.getType());

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(7, data);
        }
        stmt.bindLong(8, entity.getTime());
        stmt.bindLong(9, entity.getExpires());
        // saveDb and check become 1 or 0.
        stmt.bindLong(10, entity.isSaveDb() ? 1L : 0L);
        stmt.bindLong(11, entity.isCheck() ? 1L : 0L);
        stmt.bindLong(12, entity.getSendState());
        stmt.bindLong(13, entity.getSendStateCode());

        // tip is the last column, bound as parameter 14.
        String tip = entity.getTip();
        if (tip != null) {
            stmt.bindString(14, tip);
        }
    }

    /**
     * Binds the same values as the DatabaseStatement overload, parameter for parameter. A change
     * to one must be copied to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MomMessage entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String session_id = entity.getSession_id();
        if (session_id != null) {
            stmt.bindString(2, session_id);
        }

        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(3, action);
        }

        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(4, from);
        }

        String to = entity.getTo();
        if (to != null) {
            stmt.bindString(5, to);
        }
        stmt.bindLong(6, entity.getType());

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(7, data);
        }
        stmt.bindLong(8, entity.getTime());
        stmt.bindLong(9, entity.getExpires());
        stmt.bindLong(10, entity.isSaveDb() ? 1L : 0L);
        stmt.bindLong(11, entity.isCheck() ? 1L : 0L);
        stmt.bindLong(12, entity.getSendState());
        stmt.bindLong(13, entity.getSendStateCode());

        String tip = entity.getTip();
        if (tip != null) {
            stmt.bindString(14, tip);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the column at offset + 0; a NULL there yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public MomMessage readEntity(Cursor cursor, int offset) {
        MomMessage entity = new MomMessage();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MomMessage entity, int offset) {
        // Each nullable text column is checked with isNull first, while NOT NULL columns are read
        // directly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSession_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAction(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFrom(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
        entity.setData(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTime(cursor.getLong(offset + 7));
        entity.setExpires(cursor.getLong(offset + 8));
        // Any non-zero stored value becomes true, so 1 and 2 both read as true.
        entity.setSaveDb(cursor.getShort(offset + 9) != 0);
        entity.setCheck(cursor.getShort(offset + 10) != 0);
        entity.setSendState(cursor.getInt(offset + 11));
        entity.setSendStateCode(cursor.getInt(offset + 12));
        // tip at offset + 13 is the last of the fourteen columns.
        entity.setTip(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    protected final String updateKeyAfterInsert(MomMessage entity, long rowId) {
        // Returns the message's own id. The rowId is unused because a TEXT primary key is separate
        // from SQLite's rowid.
        return entity.getId();
    }

    @Override
    public String getKey(MomMessage entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MomMessage entity) {
        // Unlike getKey, this requires entity to be non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
