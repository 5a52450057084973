/*
 * Maps Category to the "category" table for greenDAO. The text categoryid is the primary key, so
 * rows are addressed by the server's id, not by a generated number. Writes go through bindValues,
 * which fills statement slots from the entity's public fields. Reads go through readEntity, which
 * fills the same fields from cursor columns starting at an offset. The two bindValues overloads
 * serve the two statement types AbstractDao may use and must stay identical.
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
 * DAO for table "category".
 */
public class CategoryDao extends AbstractDao<Category, String> {

    public static final String TABLENAME = "category";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in the table and in readEntity's offset
         * arithmetic; statement slots are the ordinal plus one.
         */
        public final static Property Categoryid = new Property(0, String.class, "categoryid", true, "categoryid");
        public final static Property Name = new Property(1, String.class, "name", false, "name");
        public final static Property Type = new Property(2, String.class, "type", false, "type");
        public final static Property Color = new Property(3, String.class, "color", false, "color");
        /**
         * The property is isHot but the column is is_hot, so queries must use this Property rather
         * than a hand-written column name.
         */
        public final static Property IsHot = new Property(4, boolean.class, "isHot", false, "is_hot");
    }

    public CategoryDao(DaoConfig config) {
        super(config);
    }

    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement fails on a table that already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"category\" (" + //
                "\"categoryid\" TEXT PRIMARY KEY NOT NULL ," + // 0: categoryid
                "\"name\" TEXT ," + // 1: name
                "\"type\" TEXT ," + // 2: type
                "\"color\" TEXT ," + // 3: color
                "\"is_hot\" INTEGER NOT NULL);"); // 4: isHot
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"category\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Category entity) {
        // Clearing first makes a null field leave its slot as SQL NULL instead of keeping the
        // value bound for the previous entity. A null categoryid therefore fails the NOT NULL
        // primary key on insert.
        stmt.clearBindings();

        String categoryid = entity.categoryid;
        if (categoryid != null) {
            stmt.bindString(1, categoryid);
        }

        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }

        String type = entity.type;
        if (type != null) {
            stmt.bindString(3, type);
        }

        String color = entity.color;
        if (color != null) {
            stmt.bindString(4, color);
        }
        // The boolean is stored as 1 or 0 because the column is an INTEGER.
        stmt.bindLong(5, entity.isHot ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        stmt.clearBindings();

        String categoryid = entity.categoryid;
        if (categoryid != null) {
            stmt.bindString(1, categoryid);
        }

        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }

        String type = entity.type;
        if (type != null) {
            stmt.bindString(3, type);
        }

        String color = entity.color;
        if (color != null) {
            stmt.bindString(4, color);
        }
        stmt.bindLong(5, entity.isHot ? 1L : 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Category readEntity(Cursor cursor, int offset) {
        Category entity = new Category();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Columns are read at offset plus ordinal, so with offset 3 the name is taken from cursor
        // column 4.
        entity.categoryid = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.type = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.color = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        // is_hot is NOT NULL, so it is read without a null check; any nonzero value gives true.
        entity.isHot = cursor.getShort(offset + 4) != 0;
    }

    @Override
    protected final String updateKeyAfterInsert(Category entity, long rowId) {
        // The key is the entity's own categoryid, so the SQLite rowId is not used.
        return entity.categoryid;
    }

    @Override
    public String getKey(Category entity) {
        if (entity != null) {
            return entity.categoryid;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Category entity) {
        // A Category with a null categoryid counts as having no key.
        return entity.categoryid != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO update existing rows of this table by key.
        return true;
    }

}
