/*
 * Sets up the database schema at version 45 and hands out DaoSession objects. The constructor
 * registers fifteen DAO classes, and the static helpers create or drop all their tables in the
 * same order. newSession passes the database, an identity scope and the config map to a new
 * DaoSession. OpenHelper creates every table on a fresh database. DevOpenHelper handles an upgrade
 * by dropping every table and recreating it, so stored rows are lost rather than migrated.
 */
package com.tellavo.zao.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tellavo.zao.models.db.CategoryDao;
import com.tellavo.zao.models.db.ExpressionDao;
import com.tellavo.zao.models.db.FeatureInvalidDao;
import com.tellavo.zao.models.db.FeatureMediaDao;
import com.tellavo.zao.models.db.GifDao;
import com.tellavo.zao.models.db.LocalFaceInfoDao;
import com.tellavo.zao.models.db.MakeVideoFeatureDao;
import com.tellavo.zao.models.db.MomMessageDao;
import com.tellavo.zao.models.db.OfficialAccountDao;
import com.tellavo.zao.models.db.RecommendUserDao;
import com.tellavo.zao.models.db.SessionDao;
import com.tellavo.zao.models.db.VideoDao;
import com.tellavo.zao.models.db.WaitingUserDao;
import com.tellavo.zao.models.setting.SettingItemDao;

import j.b.b.b_2;
import j.b.b.c.f_2;
import j.b.b.d.d_2;

public class DaoMaster
extends b_2 {
    /**
     * The literal 45 passed to the superclass in the constructor and in both OpenHelper
     * constructors, and the 45 in the onCreate log, must change together with this value.
     */
    public static final int SCHEMA_VERSION = 45;

    public DaoMaster(SQLiteDatabase database) {
        // Wraps the platform database in f_2 and continues in the other constructor, so both paths
        // register the same DAO classes.
        this(new f_2(database));
    }

    public DaoMaster(j.b.b.c.a_2 db) {
        super(db, 45);
        // DaoSession looks up a config for each of these classes in daoConfigMap. A class absent
        // from that map makes get(...) return null and clone() throw a NullPointerException, so a
        // new DAO needs a line here as well as in DaoSession.
        this.registerDaoClass(ClipThemeDao.class);
        this.registerDaoClass(OfficialAccountDao.class);
        this.registerDaoClass(FeatureMediaDao.class);
        this.registerDaoClass(LocalFaceInfoDao.class);
        this.registerDaoClass(MakeVideoFeatureDao.class);
        this.registerDaoClass(VideoDao.class);
        this.registerDaoClass(CategoryDao.class);
        this.registerDaoClass(WaitingUserDao.class);
        this.registerDaoClass(GifDao.class);
        this.registerDaoClass(ExpressionDao.class);
        this.registerDaoClass(RecommendUserDao.class);
        this.registerDaoClass(FeatureInvalidDao.class);
        this.registerDaoClass(SessionDao.class);
        this.registerDaoClass(MomMessageDao.class);
        this.registerDaoClass(SettingItemDao.class);
    }

    public static void createAllTables(j.b.b.c.a_2 db, boolean ifNotExists) {
        // With ifNotExists true, each CREATE TABLE gets IF NOT EXISTS. With false, a table that
        // already exists makes its statement fail.
        ClipThemeDao.createTable(db, ifNotExists);
        OfficialAccountDao.createTable(db, ifNotExists);
        FeatureMediaDao.createTable(db, ifNotExists);
        LocalFaceInfoDao.createTable(db, ifNotExists);
        MakeVideoFeatureDao.createTable(db, ifNotExists);
        VideoDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        WaitingUserDao.createTable(db, ifNotExists);
        GifDao.createTable(db, ifNotExists);
        ExpressionDao.createTable(db, ifNotExists);
        RecommendUserDao.createTable(db, ifNotExists);
        FeatureInvalidDao.createTable(db, ifNotExists);
        SessionDao.createTable(db, ifNotExists);
        MomMessageDao.createTable(db, ifNotExists);
        SettingItemDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(j.b.b.c.a_2 db, boolean ifExists) {
        // With ifExists true a missing table is skipped; with false, DROP TABLE on a missing table
        // fails.
        ClipThemeDao.dropTable(db, ifExists);
        OfficialAccountDao.dropTable(db, ifExists);
        FeatureMediaDao.dropTable(db, ifExists);
        LocalFaceInfoDao.dropTable(db, ifExists);
        MakeVideoFeatureDao.dropTable(db, ifExists);
        VideoDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        WaitingUserDao.dropTable(db, ifExists);
        GifDao.dropTable(db, ifExists);
        ExpressionDao.dropTable(db, ifExists);
        RecommendUserDao.dropTable(db, ifExists);
        FeatureInvalidDao.dropTable(db, ifExists);
        SessionDao.dropTable(db, ifExists);
        MomMessageDao.dropTable(db, ifExists);
        SettingItemDao.dropTable(db, ifExists);
    }

    public static DaoSession newDevSession(Context context, String name) {
        // Opens the database through DevOpenHelper, so a schema upgrade on this path drops all
        // data in every table.
        DaoMaster daoMaster = new DaoMaster(new DevOpenHelper(context, name).getWritableDb());
        DaoSession session = daoMaster.newSession();
        return session;
    }

    @Override
    public DaoSession newSession() {
        // Uses the d_2.Session identity scope; the overload below lets the caller choose another.
        return new DaoSession(this.db, d_2.Session, this.daoConfigMap);
    }

    @Override
    public DaoSession newSession(d_2 identityScopeType) {
        return new DaoSession(this.db, identityScopeType, this.daoConfigMap);
    }

    public static class DevOpenHelper
    extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory) {
            super(context, name, cursorFactory);
        }

        @Override
        public void onUpgrade(j.b.b.c.a_2 db, int oldVersion, int newVersion) {
            // Drops with IF EXISTS so a table missing from the old schema does not stop the
            // upgrade, then onCreate rebuilds every table empty.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            DaoMaster.dropAllTables(db, true);
            this.onCreate(db);
        }
    }

    public static abstract class OpenHelper
    extends j.b.b.c.b_2 {
        public OpenHelper(Context context, String name) {
            super(context, name, 45);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory) {
            super(context, name, cursorFactory, 45);
        }

        @Override
        public void onCreate(j.b.b.c.a_2 db) {
            Log.i("greenDAO", "Creating tables for schema version 45");
            // Passes false because onCreate runs on a database without these tables, both when it
            // is first created and right after DevOpenHelper has dropped them.
            DaoMaster.createAllTables(db, false);
        }
    }
}
