/*
 * Maps ClipTheme entities to rows of the clip_theme SQLite table and back. createTable fixes the
 * column order (id, categoryId, type, video_clip, theme). The 1-based bind indexes in both
 * bindValues overloads, the 0-based cursor offsets in both readEntity overloads and the ordinals
 * in Properties all follow that same order, so a column change must touch all four. VideoClip and
 * Theme objects are stored as TEXT through the two converter fields, which turn an object into a
 * String on write and a String back into an object on read. SQLite's autoincrement key supplies
 * new ids, which updateKeyAfterInsert copies back into the entity.
 */
package com.tellavo.zao.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import d.d.b.m.a.a.j_2;
import d.d.b.m.a.a.n;

import j.b.b.a_2;
import j.b.b.c.c_2;
import j.b.b.g_2;

public class ClipThemeDao extends a_2<ClipTheme, Long> {
    public static final String TABLENAME = "clip_theme";
    /**
     * The two converters are each used in both directions: a(object) gives the String bound to
     * column 4 or 5, and a(String) rebuilds the object from that column when reading. Both
     * directions must agree, or stored values will not read back the same.
     */
    public final n clipConverter = new n();
    public final j_2 themeConverter = new j_2();

    public ClipThemeDao(j.b.b.e.a_2 config) {
        super(config);
    }

    public ClipThemeDao(j.b.b.e.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(j.b.b.c.a_2 db, boolean ifNotExists) {
        String str = ifNotExists ? "IF NOT EXISTS " : "";
        // type is the only NOT NULL column apart from the key, which is why the readers call
        // getInt on it without an isNull check.
        db.a("CREATE TABLE " + str + "\"clip_theme\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"categoryId\" TEXT,\"type\" INTEGER NOT NULL ,\"video_clip\" TEXT,\"theme\" TEXT);");
    }

    public static void dropTable(j.b.b.c.a_2 db, boolean ifExists) {
        db.a("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"clip_theme\"");
    }

    @Override
    public final void bindValues(c_2 statement, ClipTheme clipTheme) {
        statement.b();
        Long id = clipTheme.getId();
        if (id != null) {
            statement.a(1, id.longValue());
        }
        String categoryId = clipTheme.getCategoryId();
        if (categoryId != null) {
            statement.a(2, categoryId);
        }
        statement.a(3, clipTheme.getType());
        VideoClip clip = clipTheme.getClip();
        if (clip != null) {
            statement.a(4, this.clipConverter.a(clip));
        }
        Theme theme = clipTheme.getTheme();
        if (theme != null) {
            statement.a(5, this.themeConverter.a(theme));
        }
    }

    @Override
    public final void bindValues(SQLiteStatement statement, ClipTheme clipTheme) {
        // Clearing first means a null field, which is skipped below, is written as NULL instead of
        // keeping a value bound earlier on the same statement.
        statement.clearBindings();
        Long id = clipTheme.getId();
        // A null id leaves column 1 NULL, so SQLite's INTEGER PRIMARY KEY AUTOINCREMENT assigns
        // the next key; a set id is written as given.
        if (id != null) {
            statement.bindLong(1, id);
        }
        String categoryId = clipTheme.getCategoryId();
        if (categoryId != null) {
            statement.bindString(2, categoryId);
        }
        // type is a primitive int, so it is bound on every call with no null check.
        statement.bindLong(3, clipTheme.getType());
        VideoClip clip = clipTheme.getClip();
        if (clip != null) {
            statement.bindString(4, this.clipConverter.a(clip));
        }
        Theme theme = clipTheme.getTheme();
        if (theme != null) {
            statement.bindString(5, this.themeConverter.a(theme));
        }
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long getKey(ClipTheme clipTheme) {
        // Returns null both for a null entity and for one not yet inserted, since an unsaved
        // ClipTheme has a null id.
        if (clipTheme != null) {
            return clipTheme.getId();
        }
        return null;
    }

    @Override
    public boolean hasKey(ClipTheme clipTheme) {
        // Unlike getKey, this dereferences clipTheme, so the caller must pass a non-null entity.
        if (clipTheme.getId() != null) {
            return true;
        }
        return false;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, and the id sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }

    @Override
    public ClipTheme readEntity(Cursor cursor, int offset) {
        // Reads the five columns from offset to offset + 4. For example, with offset 3, id comes
        // from column 3, categoryId from 4, type from 5, video_clip from 6 and theme from 7. A
        // NULL column becomes a null field and never reaches a converter.
        Long id = cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
        String categoryId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        int type = cursor.getInt(offset + 2);
        VideoClip clip = cursor.isNull(offset + 3) ? null : this.clipConverter.a(cursor.getString(offset + 3));
        Theme theme = cursor.isNull(offset + 4) ? null : this.themeConverter.a(cursor.getString(offset + 4));
        ClipTheme clipTheme = new ClipTheme(id, categoryId, type, clip, theme);
        return clipTheme;
    }

    @Override
    public void readEntity(Cursor cursor, ClipTheme clipTheme, int offset) {
        // Refreshes an existing instance in place with the same column mapping; NULL columns
        // overwrite fields with null rather than keeping the old values.
        Long id = cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
        clipTheme.setId(id);
        String categoryId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        clipTheme.setCategoryId(categoryId);
        clipTheme.setType(cursor.getInt(offset + 2));
        VideoClip clip = cursor.isNull(offset + 3) ? null : this.clipConverter.a(cursor.getString(offset + 3));
        clipTheme.setClip(clip);
        Theme theme = cursor.isNull(offset + 4) ? null : this.themeConverter.a(cursor.getString(offset + 4));
        clipTheme.setTheme(theme);
    }

    @Override
    public final Long updateKeyAfterInsert(ClipTheme clipTheme, long rowId) {
        // Stores the row id SQLite generated, so hasKey now returns true, and returns that same
        // value as the key.
        clipTheme.setId(rowId);
        return rowId;
    }

    /**
     * Describes each column: the first argument is the position shared with the cursor offsets,
     * the third is the entity property name, the fourth marks the primary key and the last is the
     * SQL column name.
     */
    public static class Properties {
        public static final g_2 Id = new g_2(0, Long.class, "id", true, "id");
        public static final g_2 CategoryId;
        public static final g_2 Type;
        public static final g_2 Clip;
        public static final g_2 Theme;

        static {
            CategoryId = new g_2(1, String.class, "categoryId", false, "categoryId");
            Type = new g_2(2, Integer.TYPE, "type", false, "type");
            // The property is named clip but its column is video_clip, so raw SQL must use the
            // column name. Clip and Theme are declared as String because they are stored as TEXT.
            Clip = new g_2(3, String.class, "clip", false, "video_clip");
            Theme = new g_2(4, String.class, "theme", false, "theme");
        }
    }
}
