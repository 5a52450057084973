/*
 * Maps OfficialAccount objects to rows of the "official_account" table for greenDAO, keyed by the
 * String userid. createTable and dropTable manage the schema. The two bindValues overloads write
 * an entity into a prepared insert or update statement. The readEntity methods rebuild an entity
 * from a cursor row. Column position is the shared contract: the Property ordinals, the 1-based
 * bind indexes and the 0-based cursor offsets all follow the order userid, name, avatar, sex, age.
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
 * DAO for table "official_account".
 */
public class OfficialAccountDao extends AbstractDao<OfficialAccount, String> {

    public static final String TABLENAME = "official_account";

    /**
     * Properties of entity OfficialAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal and the fourth marks the primary key; the last
         * is the SQL column name used by query builders.
         */
        public final static Property Userid = new Property(0, String.class, "userid", true, "userid");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property Avatar = new Property(2, String.class, "avatar", false, "avatar");
        public final static Property Sex = new Property(3, String.class, "sex", false, "sex");
        /**
         * Declared as int.class to match the INTEGER NOT NULL column, so queries compare it as a
         * number.
         */
        public final static Property Age = new Property(4, int.class, "age", false, "age");
    }

    public OfficialAccountDao(DaoConfig config) {
        super(config);
    }

    public OfficialAccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the SQL becomes CREATE TABLE IF NOT EXISTS "official_account"
        // (...), which makes a repeat call a no-op instead of an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"official_account\" (" + //
                "\"userid\" TEXT PRIMARY KEY NOT NULL ," + // 0: userid
                "\"name\" TEXT ," + // 1: name
                "\"avatar\" TEXT ," + // 2: avatar
                "\"sex\" TEXT ," + // 3: sex
                "\"age\" INTEGER NOT NULL);"); // 4: age
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"official_account\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, OfficialAccount entity) {
        // Clearing first means a null field leaves its slot NULL, rather than keeping a value
        // bound for an earlier entity on the same statement.
        stmt.clearBindings();

        String userid = entity.getUserid();
        if (userid != null) {
            // Bind indexes are 1-based, so slot 1 is ordinal 0 (userid); a null userid stays
            // unbound and breaks the NOT NULL primary key on insert.
            stmt.bindString(1, userid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(4, sex);
        }
        // Age is bound unconditionally because it is a primitive and its column is NOT NULL.
        stmt.bindLong(5, entity.getAge());
    }

    /**
     * Does the same mapping as the DatabaseStatement overload for a raw Android statement; both
     * overloads must change together when a column is added.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, OfficialAccount entity) {
        stmt.clearBindings();

        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(1, userid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }

        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(4, sex);
        }
        stmt.bindLong(5, entity.getAge());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset is the index of this table's first column in the cursor, so offset + 0 is
        // userid, even when the cursor holds joined columns before it.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public OfficialAccount readEntity(Cursor cursor, int offset) {
        OfficialAccount entity = new OfficialAccount();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, OfficialAccount entity, int offset) {
        entity.setUserid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSex(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Read with no null check because the age column is NOT NULL; for any other null column,
        // getInt would give whatever the cursor returns for NULL.
        entity.setAge(cursor.getInt(offset + 4));
    }

    @Override
    protected final String updateKeyAfterInsert(OfficialAccount entity, long rowId) {
        // The key is the entity's own userid, so the SQLite rowId returned by the insert is
        // ignored.
        return entity.getUserid();
    }

    @Override
    public String getKey(OfficialAccount entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getUserid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(OfficialAccount entity) {
        // Unlike getKey, this method dereferences the entity, so the caller must pass a non-null
        // one.
        return entity.getUserid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows and refresh entities in place, not
        // only insert them.
        return true;
    }

}
