/*
 * Ties the DAO classes of this schema to one database. The constructor registers each DAO class so
 * greenDAO builds its config, and newSession hands those configs to a DaoSession that serves the
 * DAOs. The static helpers create or drop every table in one pass, and the open helpers call them
 * when the database is first created or its version changes. SCHEMA_VERSION is the number the open
 * helpers compare against the stored database version, so raising it is what starts an upgrade.
 */
package com.tellavo.zao.models.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tellavo.zao.models.setting.SettingItemDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 52): knows all DAOs of DaoSession and creates or drops their
 * tables.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 52;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO creates only its own table, so a new DAO must be added here, in dropAllTables
        // and in the constructor alike.
        SettingItemDao.createTable(db, ifNotExists);
        ClipThemeDao.createTable(db, ifNotExists);
        MakeVideoFeatureDao.createTable(db, ifNotExists);
        RecommendUserDao.createTable(db, ifNotExists);
        UnVerifyFeatureRecordDao.createTable(db, ifNotExists);
        MagicRecentFeatureDao.createTable(db, ifNotExists);
        MomMessageDao.createTable(db, ifNotExists);
        FeatureMediaDao.createTable(db, ifNotExists);
        WaitingUserDao.createTable(db, ifNotExists);
        FeatureInvalidDao.createTable(db, ifNotExists);
        MagicScanImageDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        SessionDao.createTable(db, ifNotExists);
        ExpressionDao.createTable(db, ifNotExists);
        OfficialAccountDao.createTable(db, ifNotExists);
        LocalFaceInfoDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, a missing table is skipped; with false, dropping it fails.
        SettingItemDao.dropTable(db, ifExists);
        ClipThemeDao.dropTable(db, ifExists);
        MakeVideoFeatureDao.dropTable(db, ifExists);
        RecommendUserDao.dropTable(db, ifExists);
        UnVerifyFeatureRecordDao.dropTable(db, ifExists);
        MagicRecentFeatureDao.dropTable(db, ifExists);
        MomMessageDao.dropTable(db, ifExists);
        FeatureMediaDao.dropTable(db, ifExists);
        WaitingUserDao.dropTable(db, ifExists);
        FeatureInvalidDao.dropTable(db, ifExists);
        MagicScanImageDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        SessionDao.dropTable(db, ifExists);
        ExpressionDao.dropTable(db, ifExists);
        OfficialAccountDao.dropTable(db, ifExists);
        LocalFaceInfoDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's StandardDatabase so the rest of the class
        // works on one Database type.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // The base constructor stores db and the version. Each registerDaoClass call then adds
        // that DAO's config to daoConfigMap, which newSession passes on.
        super(db, SCHEMA_VERSION);
        registerDaoClass(SettingItemDao.class);
        registerDaoClass(ClipThemeDao.class);
        registerDaoClass(MakeVideoFeatureDao.class);
        registerDaoClass(RecommendUserDao.class);
        registerDaoClass(UnVerifyFeatureRecordDao.class);
        registerDaoClass(MagicRecentFeatureDao.class);
        registerDaoClass(MomMessageDao.class);
        registerDaoClass(FeatureMediaDao.class);
        registerDaoClass(WaitingUserDao.class);
        registerDaoClass(FeatureInvalidDao.class);
        registerDaoClass(MagicScanImageDao.class);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(SessionDao.class);
        registerDaoClass(ExpressionDao.class);
        registerDaoClass(OfficialAccountDao.class);
        registerDaoClass(LocalFaceInfoDao.class);
    }

    public DaoSession newSession() {
        // Uses the Session identity scope, under which the session keeps one object per loaded
        // key.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // The factory, when given, builds the cursors that queries on this database return.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False because onCreate runs only for a newly created database file, where no table
            // exists yet.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Both versions are only logged: every upgrade, whatever the old version, takes the
            // same path.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Tables are dropped with ifExists true, so a table absent from the old schema does
            // not stop the drop; onCreate then recreates all of them empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
