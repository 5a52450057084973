/*
 * Maps ClipTheme to the "clip_theme" table, whose key is an auto-incremented long that SQLite
 * assigns on insert. Plain fields bind directly. The VideoClip and Theme objects go through
 * VideoClipConverter and ThemeConverter into text columns on write, and back into objects on read.
 * The two bindValues overloads fill the same five slots for the two statement types and must stay
 * identical, and readEntity undoes them column by column from an offset.
 */
package com.tellavo.zao.models.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.tellavo.zao.db.converter.ThemeConverter;
import com.tellavo.zao.db.converter.VideoClipConverter;
import com.tellavo.zao.models.ClipTheme;
import com.tellavo.zao.models.Theme;
import com.tellavo.zao.models.VideoClip;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "clip_theme". The clip and the theme are stored as JSON text.
 */
public class ClipThemeDao extends AbstractDao<ClipTheme, Long> {

    public static final String TABLENAME = "clip_theme";

    /**
     * Properties of entity ClipTheme.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals give the column positions used by readEntity; statement slots are the
         * ordinal plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property CategoryId = new Property(1, String.class, "categoryId", false, "categoryId");
        public final static Property Type = new Property(2, int.class, "type", false, "type");
        /**
         * The property is clip but the column is video_clip, so queries must go through this
         * Property, not the property name.
         */
        public final static Property Clip = new Property(3, String.class, "clip", false, "video_clip");
        public final static Property Theme = new Property(4, String.class, "theme", false, "theme");
    }

    /**
     * There is one converter of each kind per DAO instance, shared by every bind and read on it.
     */
    private final VideoClipConverter clipConverter = new VideoClipConverter();
    private final ThemeConverter themeConverter = new ThemeConverter();

    public ClipThemeDao(DaoConfig config) {
        super(config);
    }

    public ClipThemeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"clip_theme\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"categoryId\" TEXT ," + // 1: categoryId
                "\"type\" INTEGER NOT NULL ," + // 2: type
                "\"video_clip\" TEXT ," + // 3: clip
                "\"theme\" TEXT);"); // 4: theme
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"clip_theme\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ClipTheme entity) {
        // Clearing first lets a null id, category, clip or theme stay SQL NULL instead of keeping
        // the previous entity's value; a null id lets SQLite choose the key.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindString(2, categoryId);
        }
        // type is a primitive int with a NOT NULL column, so it is always bound.
        stmt.bindLong(3, entity.getType());

        VideoClip clip = entity.getClip();
        if (clip != null) {
            // The converter is only called with a non-null clip, and the same holds for the theme
            // below.
            stmt.bindString(4, clipConverter.convertToDatabaseValue(clip));
        }

        Theme theme = entity.getTheme();
        if (theme != null) {
            stmt.bindString(5, themeConverter.convertToDatabaseValue(theme));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ClipTheme entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindString(2, categoryId);
        }
        stmt.bindLong(3, entity.getType());

        VideoClip clip = entity.getClip();
        if (clip != null) {
            stmt.bindString(4, clipConverter.convertToDatabaseValue(clip));
        }

        Theme theme = entity.getTheme();
        if (theme != null) {
            stmt.bindString(5, themeConverter.convertToDatabaseValue(theme));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ClipTheme readEntity(Cursor cursor, int offset) {
        ClipTheme entity = new ClipTheme();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ClipTheme entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        // The converters are skipped for NULL columns, so they never receive null from here, and a
        // missing clip or theme reads back as null.
        entity.setClip(cursor.isNull(offset + 3) ? null : clipConverter.convertToEntityProperty(cursor.getString(offset + 3)));
        entity.setTheme(cursor.isNull(offset + 4) ? null : themeConverter.convertToEntityProperty(cursor.getString(offset + 4)));
    }

    @Override
    protected final Long updateKeyAfterInsert(ClipTheme entity, long rowId) {
        // Writes the new rowId back into the entity so later updates and deletes can find it. For
        // example, an entity inserted with a null id gets id 7 if SQLite assigned row 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ClipTheme entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ClipTheme entity) {
        // An entity whose id is still null counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
