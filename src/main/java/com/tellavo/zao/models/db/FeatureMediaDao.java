/*
 * Maps FeatureMedia objects to rows of the SQLite table feature_media through greenDAO's
 * AbstractDao, keyed by the String featureId. One column layout ties the methods together:
 * Properties gives each field an ordinal, createTable lays out columns in that order, bindValues
 * fills statement slot ordinal + 1, and readEntity reads cursor column offset + ordinal. Any
 * change to a field's position or type must be made in all of these, and in FeatureMedia's
 * eighteen-argument constructor, or values land in the wrong fields. Only the eighteen stored
 * fields pass through here.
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
 * The second type argument makes the primary key a String, so rows are looked up by featureId
 * rather than by SQLite's rowid.
 */
public class FeatureMediaDao extends AbstractDao<FeatureMedia, String> {

    public static final String TABLENAME = "feature_media";

    /**
     * Each Property holds the ordinal, Java type, field name, whether it is the primary key, and
     * the column name; query builders use these to name columns. Column names do not always match
     * field names: for example, sourceImagePath is stored in "sourceimage" and status in "STATUS".
     */
    public static class Properties {
        /**
         * The only primary key; its ordinal 0 is why readKey reads column offset + 0.
         */
        public final static Property FeatureId = new Property(0, String.class, "featureId", true, "featureid");
        public final static Property Type = new Property(1, int.class, "type", false, "type");
        public final static Property Source = new Property(2, int.class, "source", false, "source");
        public final static Property Score = new Property(3, float.class, "score", false, "score");
        public final static Property ImagePath = new Property(4, String.class, "imagePath", false, "imagepath");
        public final static Property IsUsed = new Property(5, boolean.class, "isUsed", false, "isUsed");
        public final static Property IsScanedFace = new Property(6, boolean.class, "isScanedFace", false, "isScanedFace");
        public final static Property FaceDataPath = new Property(7, String.class, "faceDataPath", false, "facedatapath");
        public final static Property FaceDataImgPath = new Property(8, String.class, "faceDataImgPath", false, "faceDataImgPath");
        public final static Property SourceImagePath = new Property(9, String.class, "sourceImagePath", false, "sourceimage");
        public final static Property FaceIndex = new Property(10, int.class, "faceIndex", false, "faceIndex");
        public final static Property OwnId = new Property(11, String.class, "ownId", false, "ownid");
        public final static Property UseTime = new Property(12, long.class, "useTime", false, "usetime");
        public final static Property Status = new Property(13, int.class, "status", false, "STATUS");
        public final static Property Is_owner = new Property(14, int.class, "is_owner", false, "IS_OWNER");
        public final static Property Remoteid = new Property(15, String.class, "remoteid", false, "REMOTEID");
        public final static Property Name = new Property(16, String.class, "name", false, "NAME");
        public final static Property IsSensitive = new Property(17, int.class, "isSensitive", false, "IS_SENSITIVE");
    }


    public FeatureMediaDao(DaoConfig config) {
        super(config);
    }

    public FeatureMediaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and leaves an
        // existing table alone; with false it fails if the table is already there. Every column
        // backed by a primitive is NOT NULL, while String columns other than the key accept NULL,
        // which fits how bindValues skips null strings.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"feature_media\" (" +
                "\"featureid\" TEXT PRIMARY KEY NOT NULL ," + // 0: featureId
                "\"type\" INTEGER NOT NULL ," + // 1: type
                "\"source\" INTEGER NOT NULL ," + // 2: source
                "\"score\" REAL NOT NULL ," + // 3: score
                "\"imagepath\" TEXT," + // 4: imagePath
                "\"isUsed\" INTEGER NOT NULL ," + // 5: isUsed
                "\"isScanedFace\" INTEGER NOT NULL ," + // 6: isScanedFace
                "\"facedatapath\" TEXT," + // 7: faceDataPath
                "\"faceDataImgPath\" TEXT," + // 8: faceDataImgPath
                "\"sourceimage\" TEXT," + // 9: sourceImagePath
                "\"faceIndex\" INTEGER NOT NULL ," + // 10: faceIndex
                "\"ownid\" TEXT," + // 11: ownId
                "\"usetime\" INTEGER NOT NULL ," + // 12: useTime
                "\"STATUS\" INTEGER NOT NULL ," + // 13: status
                "\"IS_OWNER\" INTEGER NOT NULL ," + // 14: is_owner
                "\"REMOTEID\" TEXT," + // 15: remoteid
                "\"NAME\" TEXT," + // 16: name
                "\"IS_SENSITIVE\" INTEGER NOT NULL );"); // 17: isSensitive
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail; with true that case
        // does nothing. Every stored feature is removed along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"feature_media\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FeatureMedia entity) {
        // A null string is written by binding nothing to its slot. Clearing first resets every
        // slot to NULL, so a value bound for a previous entity on the same statement cannot remain
        // in a column this entity leaves null.
        stmt.clearBindings();

        String featureId = entity.getFeatureId();
        // A null featureId leaves slot 1 as NULL, which the NOT NULL primary key rejects, so an id
        // must be set before insert.
        if (featureId != null) {
            stmt.bindString(1, featureId);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getSource());
        // The float is widened to double for the REAL column; readEntity narrows it back with
        // getFloat, so 7.3f comes back as 7.3f.
        stmt.bindDouble(4, entity.getScore());

        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(5, imagePath);
        }
        // Booleans are stored as 1 or 0; readEntity treats any non-zero value as true.
        stmt.bindLong(6, entity.getIsUsed() ? 1L : 0L);
        stmt.bindLong(7, entity.getIsScanedFace() ? 1L : 0L);

        String faceDataPath = entity.getFaceDataPath();
        if (faceDataPath != null) {
            stmt.bindString(8, faceDataPath);
        }

        String faceDataImgPath = entity.getFaceDataImgPath();
        if (faceDataImgPath != null) {
            stmt.bindString(9, faceDataImgPath);
        }

        String sourceImagePath = entity.getSourceImagePath();
        if (sourceImagePath != null) {
            stmt.bindString(10, sourceImagePath);
        }
        stmt.bindLong(11, entity.getFaceIndex());

        String ownId = entity.getOwnId();
        if (ownId != null) {
            stmt.bindString(12, ownId);
        }
        stmt.bindLong(13, entity.getUseTime());
        stmt.bindLong(14, entity.getStatus());
        stmt.bindLong(15, entity.getIs_owner());

        String remoteid = entity.getRemoteid();
        if (remoteid != null) {
            stmt.bindString(16, remoteid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(17, name);
        }
        // Slot 18 is the last column, IS_SENSITIVE; the int is stored as given, including UNKNOWN
        // (-1).
        stmt.bindLong(18, entity.getIsSensitive());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FeatureMedia entity) {
        // Same binding as the DatabaseStatement form, but for a raw Android SQLiteStatement. The
        // two must keep the same slot order, or rows written through one path read back wrongly.
        stmt.clearBindings();

        String featureId = entity.getFeatureId();
        if (featureId != null) {
            stmt.bindString(1, featureId);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getSource());
        stmt.bindDouble(4, entity.getScore());

        String imagePath = entity.getImagePath();
        if (imagePath != null) {
            stmt.bindString(5, imagePath);
        }
        stmt.bindLong(6, entity.getIsUsed() ? 1L : 0L);
        stmt.bindLong(7, entity.getIsScanedFace() ? 1L : 0L);

        String faceDataPath = entity.getFaceDataPath();
        if (faceDataPath != null) {
            stmt.bindString(8, faceDataPath);
        }

        String faceDataImgPath = entity.getFaceDataImgPath();
        if (faceDataImgPath != null) {
            stmt.bindString(9, faceDataImgPath);
        }

        String sourceImagePath = entity.getSourceImagePath();
        if (sourceImagePath != null) {
            stmt.bindString(10, sourceImagePath);
        }
        stmt.bindLong(11, entity.getFaceIndex());

        String ownId = entity.getOwnId();
        if (ownId != null) {
            stmt.bindString(12, ownId);
        }
        stmt.bindLong(13, entity.getUseTime());
        stmt.bindLong(14, entity.getStatus());
        stmt.bindLong(15, entity.getIs_owner());

        String remoteid = entity.getRemoteid();
        if (remoteid != null) {
            stmt.bindString(16, remoteid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(17, name);
        }
        stmt.bindLong(18, entity.getIsSensitive());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key from column offset + 0, where featureid sits; the offset lets this
        // entity's columns start partway into a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public FeatureMedia readEntity(Cursor cursor, int offset) {
        // Builds a new object through FeatureMedia's eighteen-argument constructor in column
        // order. Nullable text columns are tested with isNull so that SQL NULL becomes Java null,
        // and NOT NULL columns are read directly. Booleans come back through getShort != 0, so a
        // stored 1 gives true. Fields without a column get their declared defaults, for example
        // isTryUse false.
        FeatureMedia entity = new FeatureMedia(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // featureId
                cursor.getInt(offset + 1), // type
                cursor.getInt(offset + 2), // source
                cursor.getFloat(offset + 3), // score
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imagePath
                cursor.getShort(offset + 5) != 0, // isUsed
                cursor.getShort(offset + 6) != 0, // isScanedFace
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // faceDataPath
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // faceDataImgPath
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sourceImagePath
                cursor.getInt(offset + 10), // faceIndex
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // ownId
                cursor.getLong(offset + 12), // useTime
                cursor.getInt(offset + 13), // status
                cursor.getInt(offset + 14), // is_owner
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // remoteid
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // name
                cursor.getInt(offset + 17) // isSensitive
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, FeatureMedia entity, int offset) {
        // Overwrites only the eighteen stored fields of an existing object. Its memory-only state,
        // such as faceBitmap or featureScore, stays as it was, unlike the form above, which starts
        // from a new object.
        entity.setFeatureId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setType(cursor.getInt(offset + 1));
        entity.setSource(cursor.getInt(offset + 2));
        entity.setScore(cursor.getFloat(offset + 3));
        entity.setImagePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsUsed(cursor.getShort(offset + 5) != 0);
        entity.setIsScanedFace(cursor.getShort(offset + 6) != 0);
        entity.setFaceDataPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFaceDataImgPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSourceImagePath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFaceIndex(cursor.getInt(offset + 10));
        entity.setOwnId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUseTime(cursor.getLong(offset + 12));
        entity.setStatus(cursor.getInt(offset + 13));
        entity.setIs_owner(cursor.getInt(offset + 14));
        entity.setRemoteid(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setIsSensitive(cursor.getInt(offset + 17));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final String updateKeyAfterInsert(FeatureMedia entity, long rowId) {
        // The key is the caller-chosen featureId, so the rowid SQLite assigns on insert is ignored
        // and the entity's id is returned unchanged.
        return entity.getFeatureId();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(FeatureMedia entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getFeatureId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(FeatureMedia entity) {
        // Decides by featureId alone; unlike getKey it dereferences the entity, so it needs a
        // non-null argument.
        return entity.getFeatureId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao these objects can be written into after an insert, with
        // the key coming from updateKeyAfterInsert.
        return true;
    }

}
