/*
 * Maps Video objects to and from rows of the user_video SQLite table for greenDAO's AbstractDao,
 * using the text task id as the primary key. The column order fixed in Properties, createTable,
 * both bindValues overloads and both readEntity methods must stay in step: property ordinal n is
 * read from cursor column offset+n and bound to statement parameter n+1. Writes go through
 * bindValues, which clears old bindings and binds each non-null field, turning the thumbnail and
 * label lists into TEXT through the two converter fields. Reads go through readEntity, which
 * applies the same converters in reverse. Every key method reads taskId, so a row is identified by
 * its task id and not by SQLite's row id.
 */
package com.tellavo.zao.models.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.tellavo.zao.models.DaoSession;
import com.tellavo.zao.models.Label;

import app.common.data.models.db.converter.LabelListConverter;
import app.common.data.models.db.converter.ThumbsConverter;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/** 
 * DAO for table "user_video".
*/
public class VideoDao extends AbstractDao<Video, String> {

    /**
     * Must equal the table name written literally in createTable and dropTable, since those two
     * build their SQL without using this constant.
     */
    public static final String TABLENAME = "user_video";

    /**
     * Properties of entity Video.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes its ordinal, the stored Java type, the property name, whether it is
         * the primary key, and the column name used in queries. The ordinal must match the
         * column's position in createTable, and the column name must match its spelling there,
         * which can differ from the property name (clipId is stored as clipid, thumbs as thumb).
         */
        public final static Property VideoId = new Property(0, String.class, "videoId", false, "videoId");
        public final static Property Url = new Property(1, String.class, "url", false, "url");
        public final static Property Fast_h264 = new Property(2, String.class, "fast_h264", false, "fast_h264");
        public final static Property Fast_h265 = new Property(3, String.class, "fast_h265", false, "fast_h265");
        public final static Property Cover = new Property(4, String.class, "cover", false, "cover");
        public final static Property Time = new Property(5, String.class, "time", false, "time");
        public final static Property ClipId = new Property(6, String.class, "clipId", false, "clipid");
        /**
         * The only property flagged as primary key, which matches the taskid PRIMARY KEY NOT NULL
         * column and the key type String in AbstractDao<Video, String>.
         */
        public final static Property TaskId = new Property(7, String.class, "taskId", true, "taskid");
        /**
         * Declared as String because the column holds the converter's TEXT form, while the Video
         * side is a List<String>.
         */
        public final static Property Thumbs = new Property(8, String.class, "thumbs", false, "thumb");
        public final static Property PreCover = new Property(9, String.class, "preCover", false, "pre_cover");
        public final static Property Width = new Property(10, int.class, "width", false, "width");
        public final static Property Height = new Property(11, int.class, "height", false, "height");
        public final static Property Desc = new Property(12, String.class, "desc", false, "desc");
        public final static Property Title = new Property(13, String.class, "title", false, "title");
        /**
         * Stored in the column named label as TEXT made by labelListConverter from a List<Label>.
         */
        public final static Property LabelList = new Property(14, String.class, "labelList", false, "label");
        public final static Property CreateTime = new Property(15, long.class, "createTime", false, "create_time");
        public final static Property ErrorInstruction = new Property(16, String.class, "errorInstruction", false, "error_instruction");
        public final static Property Status = new Property(17, int.class, "status", false, "status");
        /**
         * Unlike the other columns these use upper-case names, so queries must use WAIT_TASK_NUM
         * and WAIT_TIME exactly as written here.
         */
        public final static Property WaitTaskNum = new Property(18, int.class, "waitTaskNum", false, "WAIT_TASK_NUM");
        public final static Property WaitTime = new Property(19, int.class, "waitTime", false, "WAIT_TIME");
    }

    /**
     * One converter per DAO instance, shared by both bindValues overloads and both readEntity
     * methods to turn the thumbnail list to and from a single TEXT value.
     */
    public final ThumbsConverter  thumbsConverter = new ThumbsConverter();

    /**
     * Same role as thumbsConverter, but for the List<Label> in the label column.
     */
    public final LabelListConverter  labelListConverter = new LabelListConverter();


    public VideoDao(DaoConfig config) {
        super(config);
    }
    
    public VideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With IF NOT EXISTS, calling this again on a database that already has the table does
        // nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order, 0 to 19. The primitive fields (width, height,
        // create_time, status, WAIT_TASK_NUM, WAIT_TIME) are NOT NULL, which is why readEntity
        // reads them without an isNull check.
        db.execSQL("CREATE TABLE " + constraint + "\"user_video\" (" +
                "\"videoId\" TEXT," + // 0: videoId
                "\"url\" TEXT," + // 1: url
                "\"fast_h264\" TEXT," + // 2: fast_h264
                "\"fast_h265\" TEXT," + // 3: fast_h265
                "\"cover\" TEXT," + // 4: cover
                "\"time\" TEXT," + // 5: time
                "\"clipid\" TEXT," + // 6: clipId
                "\"taskid\" TEXT PRIMARY KEY NOT NULL ," + // 7: taskId
                "\"thumb\" TEXT," + // 8: thumbs
                "\"pre_cover\" TEXT," + // 9: preCover
                "\"width\" INTEGER NOT NULL ," + // 10: width
                "\"height\" INTEGER NOT NULL ," + // 11: height
                "\"desc\" TEXT," + // 12: desc
                "\"title\" TEXT," + // 13: title
                "\"label\" TEXT," + // 14: labelList
                "\"create_time\" INTEGER NOT NULL ," + // 15: createTime
                "\"error_instruction\" TEXT," + // 16: errorInstruction
                "\"status\" INTEGER NOT NULL ," + // 17: status
                "\"WAIT_TASK_NUM\" INTEGER NOT NULL ," + // 18: waitTaskNum
                "\"WAIT_TIME\" INTEGER NOT NULL );"); // 19: waitTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS lets the drop run on a database where the table was never created.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user_video\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement statement, Video entity) {
        // Clearing first matters because null fields are skipped rather than bound. Without it a
        // reused statement would keep the previous entity's value in that slot instead of NULL.
        statement.clearBindings();
 
        String videoId = entity.getVideoId();
        if (videoId != null) {
            // Parameter indices are 1-based and equal ordinal+1, so videoId (ordinal 0) goes to
            // parameter 1 and waitTime (ordinal 19) to parameter 20.
            statement.bindString(1, videoId);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            statement.bindString(2, url);
        }
 
        String fast_h264 = entity.getFast_h264();
        if (fast_h264 != null) {
            statement.bindString(3, fast_h264);
        }
 
        String fast_h265 = entity.getFast_h265();
        if (fast_h265 != null) {
            statement.bindString(4, fast_h265);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            statement.bindString(5, cover);
        }
 
        String time = entity.getTime();
        if (time != null) {
            statement.bindString(6, time);
        }
 
        String clipId = entity.getClipId();
        if (clipId != null) {
            statement.bindString(7, clipId);
        }
 
        // The key goes to parameter 8. If it is null the parameter stays NULL, which the NOT NULL
        // primary key column will refuse on insert.
        String taskId = entity.getTaskId();
        if (taskId != null) {
            statement.bindString(8, taskId);
        }
 
        List<String> thumbs = entity.getThumbs();
        if (thumbs != null) {
            // The list is stored only in its converted TEXT form, so reading it back depends on
            // convertToEntityProperty accepting what convertToDatabaseValue produced.
            statement.bindString(9, thumbsConverter.convertToDatabaseValue(thumbs));
        }
 
        String preCover = entity.getPreCover();
        if (preCover != null) {
            statement.bindString(10, preCover);
        }
        // Primitive int and long fields have no null case and are always bound, including a zero
        // value.
        statement.bindLong(11, entity.getWidth());
        statement.bindLong(12, entity.getHeight());
 
        String desc = entity.getDesc();
        if (desc != null) {
            statement.bindString(13, desc);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            statement.bindString(14, title);
        }
 
        List<Label> labelList = entity.getLabelList();
        if (labelList != null) {
            statement.bindString(15, labelListConverter.convertToDatabaseValue(labelList));
        }
        statement.bindLong(16, entity.getCreateTime());
 
        String errorInstruction = entity.getErrorInstruction();
        if (errorInstruction != null) {
            statement.bindString(17, errorInstruction);
        }
        statement.bindLong(18, entity.getStatus());
        statement.bindLong(19, entity.getWaitTaskNum());
        statement.bindLong(20, entity.getWaitTime());
    }

    /**
     * Same mapping as the DatabaseStatement overload but for Android's SQLiteStatement. Any change
     * to columns must be made in both overloads.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, Video entity) {
        stmt.clearBindings();
 
        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(1, videoId);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
 
        String fast_h264 = entity.getFast_h264();
        if (fast_h264 != null) {
            stmt.bindString(3, fast_h264);
        }
 
        String fast_h265 = entity.getFast_h265();
        if (fast_h265 != null) {
            stmt.bindString(4, fast_h265);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(6, time);
        }
 
        String clipId = entity.getClipId();
        if (clipId != null) {
            stmt.bindString(7, clipId);
        }
 
        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(8, taskId);
        }
 
        List<String> thumbs = entity.getThumbs();
        if (thumbs != null) {
            stmt.bindString(9, thumbsConverter.convertToDatabaseValue(thumbs));
        }
 
        String preCover = entity.getPreCover();
        if (preCover != null) {
            stmt.bindString(10, preCover);
        }
        stmt.bindLong(11, entity.getWidth());
        stmt.bindLong(12, entity.getHeight());
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(13, desc);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(14, title);
        }
 
        List<Label> labelList = entity.getLabelList();
        if (labelList != null) {
            stmt.bindString(15, labelListConverter.convertToDatabaseValue(labelList));
        }
        stmt.bindLong(16, entity.getCreateTime());
 
        String errorInstruction = entity.getErrorInstruction();
        if (errorInstruction != null) {
            stmt.bindString(17, errorInstruction);
        }
        stmt.bindLong(18, entity.getStatus());
        stmt.bindLong(19, entity.getWaitTaskNum());
        stmt.bindLong(20, entity.getWaitTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 7 counted from offset. For example, with offset 3 the task id is read
        // from cursor column 10.
        return cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
    }    

    /** @inheritdoc */
    @Override
    public Video readEntity(Cursor cursor, int offset) {
        // Reads all 20 columns starting at offset and passes them to the Video constructor in
        // ordinal order. Nullable TEXT columns become null, and the two list columns are decoded
        // only when they are not NULL.
        Video entity = new Video(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // videoId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fast_h264
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fast_h265
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cover
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // time
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // clipId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // taskId
            cursor.isNull(offset + 8) ? null : thumbsConverter.convertToEntityProperty(cursor.getString(offset + 8)), // thumbs
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // preCover
            cursor.getInt(offset + 10), // width
            cursor.getInt(offset + 11), // height
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // desc
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // title
            cursor.isNull(offset + 14) ? null : labelListConverter.convertToEntityProperty(cursor.getString(offset + 14)), // labelList
            cursor.getLong(offset + 15), // createTime
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // errorInstruction
            cursor.getInt(offset + 17), // status
            cursor.getInt(offset + 18), // waitTaskNum
            cursor.getInt(offset + 19) // waitTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Video entity, int offset) {
        // Fills an existing Video in place with the same column mapping as the constructor-based
        // readEntity, so the two must change together.
        entity.setVideoId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFast_h264(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFast_h265(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCover(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setClipId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTaskId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // A NULL thumb column sets thumbs to null rather than to an empty list.
        entity.setThumbs(cursor.isNull(offset + 8) ? null : thumbsConverter.convertToEntityProperty(cursor.getString(offset + 8)));
        entity.setPreCover(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // No isNull check, because the NOT NULL schema guarantees these integer columns have a
        // value.
        entity.setWidth(cursor.getInt(offset + 10));
        entity.setHeight(cursor.getInt(offset + 11));
        entity.setDesc(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTitle(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLabelList(cursor.isNull(offset + 14) ? null : labelListConverter.convertToEntityProperty(cursor.getString(offset + 14)));
        entity.setCreateTime(cursor.getLong(offset + 15));
        entity.setErrorInstruction(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setStatus(cursor.getInt(offset + 17));
        entity.setWaitTaskNum(cursor.getInt(offset + 18));
        entity.setWaitTime(cursor.getInt(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    public final String updateKeyAfterInsert(Video entity, long rowId) {
        // rowId is ignored because the key is the text task id, which the entity already holds
        // before insert.
        return entity.getTaskId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Video entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getTaskId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Video entity) {
        // Unlike getKey this dereferences entity, so the caller must pass a non-null Video.
        return entity.getTaskId() != null;
    }

    /** @inheritdoc */
    @Override
    public final boolean isEntityUpdateable() {
        // Returning true allows readEntity to refresh an existing instance in place.
        return true;
    }
    
}
