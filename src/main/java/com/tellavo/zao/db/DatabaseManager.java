/*
 * Opens the greenDAO database and keeps one shared DaoSession in a static field. init must run
 * before getDaoSession returns anything but null. clear drops that session and resets the message
 * and session managers. On upgrade, each schema step runs when the old version is below its
 * threshold, so a database several versions behind runs every later step in order.
 */
package com.tellavo.zao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tellavo.zao.models.db.DaoMaster;
import com.tellavo.zao.models.db.DaoSession;
import com.tellavo.zao.models.db.FeatureInvalidDao;
import com.tellavo.zao.models.db.MagicRecentFeatureDao;
import com.tellavo.zao.models.db.MagicScanImageDao;
import com.tellavo.zao.models.db.MakeVideoFeatureDao;
import com.tellavo.zao.models.db.OfficialAccountDao;
import com.tellavo.zao.models.db.UnVerifyFeatureRecordDao;
import com.tellavo.zao.util.message.MessageManager;
import com.tellavo.zao.util.message.SessionManager;

import org.greenrobot.greendao.database.Database;

public class DatabaseManager {

    private static DaoSession daoSession;

    public static void init(Context context, String dbName) {
        // A null or empty name falls back to the default file name, so callers may pass either.
        if (TextUtils.isEmpty(dbName)) {
            dbName = "zao_db";
        }
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, dbName, null) {

            @Override
            public void onCreate(Database db) {
                super.onCreate(db);
            }

            @Override
            public void onUpgrade(Database db, int oldVersion, int newVersion) {
                // These are separate ifs, not else-ifs, so steps add up. For example, oldVersion
                // 44 skips the first step and then runs every step from the "<= 44" one down to
                // the MagicRecentFeature rebuild, including the scanType alter because 44 > 42.
                if (oldVersion <= 42) {
                    // With true, greenDAO creates the table only if it does not already exist, so
                    // running a step again does not fail.
                    FeatureInvalidDao.createTable(db, true);
                }
                if (oldVersion <= 44) {
                    MakeVideoFeatureDao.createTable(db, true);
                    OfficialAccountDao.createTable(db, true);
                }
                if (oldVersion <= 45) {
                    db.execSQL("alter table feature_media add column faceDataImgPath text;");
                }
                if (oldVersion < 47) {
                    dropTable(db, "user_video");
                    dropTable(db, "user_gif");
                }
                if (oldVersion < 49) {
                    UnVerifyFeatureRecordDao.createTable(db, true);
                }
                if (oldVersion < 51) {
                    MagicScanImageDao.createTable(db, true);
                    // SQLite needs a default when adding a NOT NULL column. Existing rows get
                    // scanType 1. A table made by the "<= 42" step already has the column.
                    if (oldVersion > 42) {
                        db.execSQL("alter table feature_invalid add column scanType integer not null default 1;");
                    }
                }
                if (oldVersion < 52) {
                    // 删除后重建MagicRecentFeature表
                    MagicRecentFeatureDao.dropTable(db, true);
                    MagicRecentFeatureDao.createTable(db, true);
                }
            }

            @Override
            public void onDowngrade(SQLiteDatabase db1, int oldVersion, int newVersion) {
                // onDowngrade receives a raw SQLiteDatabase, so wrap adapts it to greenDAO's
                // Database. Every table is then dropped and recreated, and all stored data is
                // lost.
                Database db = wrap(db1);
                DaoMaster.dropAllTables(db, true);
                DaoMaster.createAllTables(db, true);
            }
        };
        // getWritableDatabase runs onCreate, onUpgrade or onDowngrade as needed, so the schema is
        // current before the session is built.
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    private static void dropTable(Database db, String table) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    public static void clear() {
        // Because of this check, a second call or a call before init skips to the manager resets.
        if (daoSession != null) {
            daoSession.clear();
            daoSession = null;
        }
        // These resets run even when no session was open.
        MessageManager.reset();
        SessionManager.reset();
    }
}
