/*
 * Maps SettingItem objects to rows of the setting_item SQLite table for greenDAO's AbstractDao,
 * with the title as the text primary key. Each row has three columns: title, icon, and the
 * sub-item list stored as one TEXT value in the sub column. bindValues writes these columns, and
 * the readEntity methods read them back using subListConverter in both directions. Property
 * ordinal n is read from cursor column offset+n and bound to statement parameter n+1.
 */
package com.tellavo.zao.models.setting;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.tellavo.zao.db.converter.SettingItemListConverter;
import com.tellavo.zao.models.db.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/** 
 * DAO for table "setting_item".
*/
public class SettingItemDao extends AbstractDao<SettingItem, String> {

    public static final String TABLENAME = "setting_item";

    /**
     * Properties of entity SettingItem.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * The title is both the primary key and a displayed field, so two items with the same
         * title map to the same row.
         */
        public final static Property Title = new Property(0, String.class, "title", true, "title");
        public final static Property Icon = new Property(1, String.class, "icon", false, "icon");
        /**
         * The column is named sub and holds the converter's TEXT form of a
         * List<SettingItem.SubItem>.
         */
        public final static Property SubList = new Property(2, String.class, "subList", false, "sub");
    }

    /**
     * Shared by both bindValues overloads and both readEntity methods. Whatever TEXT it writes
     * must be readable by its own convertToEntityProperty.
     */
    public final SettingItemListConverter subListConverter = new SettingItemListConverter();


    public SettingItemDao(DaoConfig config) {
        super(config);
    }
    
    public SettingItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here (title, icon, sub) must match the Properties ordinals 0 to 2 and
        // the bind indices 1 to 3.
        db.execSQL("CREATE TABLE " + constraint + "\"setting_item\" (" +
                "\"title\" TEXT PRIMARY KEY NOT NULL ," + // 0: title
                "\"icon\" TEXT," + // 1: icon
                "\"sub\" TEXT);"); // 2: subList
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"setting_item\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement statement, SettingItem entity) {
        // Clearing first leaves any skipped null field as NULL instead of a value left over from
        // the previous bind.
        statement.clearBindings();
 
        String title = entity.getTitle();
        if (title != null) {
            statement.bindString(1, title);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            statement.bindString(2, icon);
        }
 
        List<SettingItem.SubItem> subList = entity.getSubList();
        if (subList != null) {
            // A null subList leaves parameter 3 NULL, and readEntity turns that back into null
            // rather than an empty list.
            statement.bindString(3, subListConverter.convertToDatabaseValue(subList));
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, SettingItem entity) {
        stmt.clearBindings();
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(1, title);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(2, icon);
        }
 
        List<SettingItem.SubItem> subList = entity.getSubList();
        if (subList != null) {
            stmt.bindString(3, subListConverter.convertToDatabaseValue(subList));
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column, so with offset 0 the title comes from cursor column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SettingItem readEntity(Cursor cursor, int offset) {
        // Builds the SettingItem from the three columns in ordinal order, decoding sub only when
        // it is not NULL.
        SettingItem entity = new SettingItem(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // title
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // icon
            cursor.isNull(offset + 2) ? null : subListConverter.convertToEntityProperty(cursor.getString(offset + 2)) // subList
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SettingItem entity, int offset) {
        entity.setTitle(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setIcon(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubList(cursor.isNull(offset + 2) ? null : subListConverter.convertToEntityProperty(cursor.getString(offset + 2)));
     }
    
    /** @inheritdoc */
    @Override
    public final String updateKeyAfterInsert(SettingItem entity, long rowId) {
        // rowId is not used because the title, already set on the entity, is the key.
        return entity.getTitle();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(SettingItem entity) {
        if(entity != null) {
            return entity.getTitle();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SettingItem entity) {
        // Dereferences entity, so the caller must pass a non-null SettingItem. A null title means
        // the item has no key.
        return entity.getTitle() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
}
