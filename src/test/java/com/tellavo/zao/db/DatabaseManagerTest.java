/*
 * Exercises the per-user database that DatabaseManager opens, through the repositories that read
 * and write its tables. Each test calls init with a user id, which also serves as the database
 * name that the upgrade test reopens directly. Each test then saves through the repositories,
 * clears the DaoSession's cache so that later reads come back from SQLite rather than from objects
 * still held in memory, and checks what was stored. tearDown closes the database after every test,
 * so each init starts over.
 */
package com.tellavo.zao.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.tellavo.zao.database.repository.CategoryRepository;
import com.tellavo.zao.database.repository.FeatureInvalidRepository;
import com.tellavo.zao.database.repository.FeatureMediaRepository;
import com.tellavo.zao.database.repository.FriendRequestSender;
import com.tellavo.zao.database.repository.LocalFaceInfoRepository;
import com.tellavo.zao.database.repository.MagicRecentFeatureRepository;
import com.tellavo.zao.database.repository.MagicScanImageRepository;
import com.tellavo.zao.database.repository.MakeVideoFeatureRepository;
import com.tellavo.zao.database.repository.MomMessageRepository;
import com.tellavo.zao.database.repository.OfficialAccountRepository;
import com.tellavo.zao.database.repository.RecommendUserRepository;
import com.tellavo.zao.database.repository.SessionRepository;
import com.tellavo.zao.database.repository.SettingItemRepository;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.Category;
import com.tellavo.zao.models.db.DaoMaster;
import com.tellavo.zao.models.db.FeatureInvalid;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.models.db.LocalFaceInfo;
import com.tellavo.zao.models.db.MagicScanImage;
import com.tellavo.zao.models.db.MakeVideoFeature;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.models.db.OfficialAccount;
import com.tellavo.zao.models.db.Session;
import com.tellavo.zao.models.setting.SettingItem;
import com.tellavo.zao.util.message.SessionManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @After
    public void tearDown() {
        // Runs after every test, so no database stays open for the next one.
        DatabaseManager.clear();
    }

    /** Every DAO of the session can read its table. */
    private static void assertEveryTableReadable() {
        // count() is never negative, so the check passes exactly when every table can be queried.
        // A missing table throws, and the table name labels the failure.
        for (AbstractDao<?, ?> dao : DatabaseManager.getDaoSession().getAllDaos()) {
            assertTrue(dao.getTablename(), dao.count() >= 0);
        }
    }

    /**
     * Every message built here belongs to session "u2_msg"; from and time are what the tests vary.
     */
    private static MomMessage message(String id, String from, int type, String data, long time) {
        MomMessage m = new MomMessage();
        m.setId(id);
        m.setSession_id("u2_msg");
        m.setFrom(from);
        m.setType(type);
        m.setData(data);
        m.setTime(time);
        return m;
    }

    @Test
    public void storesAndReadsBackSessionAndMessages() {
        // The session is opened as "u1", so messages from "u2" come from the other side.
        DatabaseManager.init(RuntimeEnvironment.getApplication(), "u1");
        assertEveryTableReadable();

        MomMessage older = message("m1", "u2", 1001, "hello", 1000);
        MomMessage newer = message("m2", "u1", 1001, "hi", 2000);
        MomMessageRepository messages = new MomMessageRepository();
        messages.save(older);
        messages.save(newer);

        Session session = new Session();
        session.setSession_id("u2_msg");
        session.setStatus(100);
        session.user = new User("u2");
        session.lastMsg = newer;
        session.unreadCount = 3;
        SessionRepository sessions = new SessionRepository();
        sessions.save(session);
        // Dropping the cached entities makes the loads below read rows back from the database
        // instead of returning the same Java objects.
        DatabaseManager.getDaoSession().clear();

        // "hi" has time 2000, later than the 1000 of "hello", so it is the latest.
        assertEquals("hi", messages.findLatestBySession("u2_msg").getData());
        assertEquals(2, messages.findBySessionId("u2_msg").size());
        assertEquals("u2", sessions.findUser("u2").getUserId());
        // clearUnread hands back the count it cleared, 3 here, and leaves the stored count at 0.
        assertEquals(3, sessions.clearUnread("u2_msg"));
        assertEquals(0, sessions.getUnreadCount("u2_msg"));
        assertEquals("hi", sessions.getSessionDao().load("u2_msg").lastMsg.getData());

        // Messages from the other user count as unread and become the preview; a run of 1104 counts once.
        SessionManager.saveMessage("u2_msg", message("m3", "u2", 1001, "how are you", 3000));
        SessionManager.saveMessage("u2_msg", message("m4", "u2", 1104, "{\"text\":\"a\"}", 4000));
        SessionManager.saveMessage("u2_msg", message("m5", "u2", 1104, "{\"text\":\"b\"}", 5000));
        DatabaseManager.getDaoSession().clear();
        Session stored = sessions.getSessionDao().load("u2_msg");
        // The preview text comes from the "text" field of m5's JSON data, while lastMsg points to
        // m5 itself.
        assertEquals("b", stored.lastMsgText);
        assertEquals("m5", stored.lastMsg.getId());
        assertEquals(2, SessionManager.getUnreadCount("u2_msg"));

        messages.deleteBySession("u2_msg");
        assertNull(messages.findLatestBySession("u2_msg"));
    }

    @Test
    public void remembersFacesAndScannedImages() {
        DatabaseManager.init(RuntimeEnvironment.getApplication(), "u1");
        FeatureMediaRepository faces = new FeatureMediaRepository();
        // The id passed to findByFeatureId below is read from this object after it is saved.
        FeatureMedia face = new FeatureMedia("/sdcard/a.jpg", 0);
        face.setIsScanedFace(true);
        face.setFaceDataImgPath("/data/a_face.jpg");
        faces.save(face);
        FeatureInvalidRepository invalid = new FeatureInvalidRepository();
        FeatureInvalid noFace = new FeatureInvalid();
        noFace.setImgSourcePath("/sdcard/b.jpg");
        invalid.save(noFace); // as the face scan records an image without a face
        new LocalFaceInfoRepository().save(new LocalFaceInfo("r1", "features", 1, 3));
        DatabaseManager.getDaoSession().clear();

        assertEquals("/data/a_face.jpg", faces.findByFeatureId(face.getFeatureId()).getFaceDataImgPath());
        assertTrue(faces.existsBySourcePath("/sdcard/a.jpg"));
        assertEquals(3, new LocalFaceInfoRepository().getLocalFaceInfoDao().load("r1").getRemainUseCount());
        // The flag selects the kind of scan. This record was saved without a type and matches
        // false. The upgrade test saves one with SCAN_TYPE_MAGIC, and that one matches true.
        assertTrue(invalid.hasInvalidFeature("/sdcard/b.jpg", false));
        assertFalse(invalid.hasInvalidFeature("/sdcard/b.jpg", true));
        // After the reset, a.jpg no longer counts as existing and b.jpg no longer as invalid, so
        // both lookups depend on the state the reset clears.
        faces.resetScanFlags();
        assertFalse(faces.existsBySourcePath("/sdcard/a.jpg"));
        assertFalse(invalid.hasInvalidFeature("/sdcard/b.jpg", false));

        MagicRecentFeatureRepository recent = new MagicRecentFeatureRepository();
        recent.recordUse(Uri.fromFile(new File("/sdcard/a.jpg")));
        recent.recordUse(Uri.fromFile(new File("/sdcard/c.jpg")));
        // a.jpg is used a second time. The two entries found below show that a repeat does not add
        // a row.
        recent.recordUse(Uri.fromFile(new File("/sdcard/a.jpg")));
        // A content URI yields null and adds nothing.
        assertNull(recent.recordUse(Uri.parse("content://media/1")));
        assertEquals(2, recent.findRecent().size());

        MagicScanImageRepository scans = new MagicScanImageRepository();
        scans.saveIfAbsent(new MagicScanImage("/sdcard/old.jpg", 1));
        scans.saveIfAbsent(new MagicScanImage("/sdcard/new.jpg", 2));
        // old.jpg is already stored, so this save is dropped. That leaves two rows, and new.jpg
        // comes first.
        scans.saveIfAbsent(new MagicScanImage("/sdcard/old.jpg", 3));
        List<MagicScanImage> found = scans.findAll();
        assertEquals("/sdcard/new.jpg", found.get(0).getImagePath());
        assertEquals(2, found.size());

        MakeVideoFeatureRepository made = new MakeVideoFeatureRepository();
        // The null id is left for the database to assign.
        made.getMakeVideoFeatureDao().insert(new MakeVideoFeature(null, "f1", 0, 2, false));
        MakeVideoFeature unguided = made.queryByFeatureId("f1").get(0);
        // Once the guide is marked shown, the row no longer turns up in queryByFeatureId.
        made.markGuideShown(unguided);
        assertTrue(made.queryByFeatureId("f1").isEmpty());
    }

    @Test
    public void keepsCategoriesSettingsAndContacts() {
        DatabaseManager.init(RuntimeEnvironment.getApplication(), "u1");
        CategoryRepository categories = new CategoryRepository();
        // The flag passed as true lets the second saveAll replace this set, so "old" is gone and
        // only c1 and c2 remain.
        categories.saveAll(Arrays.asList(new Category("old", "Old", "1", "#fff", false)), true);
        categories.saveAll(Arrays.asList(new Category("c1", "Hot", "1", "#f00", true),
                new Category("c2", "Fun", "1", "#0f0", false)), true);
        SettingItem.SubItem sub = new SettingItem.SubItem();
        sub.title = "Privacy";
        sub.gotoX = "zao://privacy_and_account_settings";
        new SettingItemRepository().saveSettings(Arrays.asList(new SettingItem("Account", "icon.png", Arrays.asList(sub))));
        new OfficialAccountRepository().saveAll(Arrays.asList(new OfficialAccount("oa1", "Zao Team", "a.png", "F", 0)), true);
        User friend = new User("u3");
        friend.setName("Ann");
        new RecommendUserRepository().saveRecommendUsers(Arrays.asList(friend));
        new FriendRequestSender().saveUsers(Arrays.asList(friend));
        DatabaseManager.getDaoSession().clear();

        List<Category> stored = categories.loadAll();
        assertEquals(2, stored.size());
        // The first stored category is c1, the one marked hot.
        assertTrue(stored.get(0).isHot);
        SettingItem setting = new SettingItemRepository().loadAll().get(0);
        assertEquals("zao://privacy_and_account_settings", setting.getSubList().get(0).gotoX);
        // A repository reached through getInstance reads what a separately created instance saved,
        // since both use the open database.
        assertEquals("Zao Team", OfficialAccountRepository.getInstance().findByUserId("oa1").getName());
        assertEquals("Ann", new RecommendUserRepository().loadUsers().get(0).getName());
        // The key is the user id followed by "_msg": u3 becomes "u3_msg".
        assertEquals(Arrays.asList("u3_msg"), new FriendRequestSender().queryUserKeys());
        new FriendRequestSender().remove("u3_msg");
        assertTrue(new FriendRequestSender().queryAllUsers().isEmpty());
    }

    /** Settings that arrive after sign-out, when no database is open, are not stored, and nothing fails. */
    @Test
    public void skipsSettingsWithoutDatabase() {
        // This test does not rely on test order to have no database open: it closes any itself,
        // and the save must return false.
        DatabaseManager.clear();
        SettingItem.SubItem sub = new SettingItem.SubItem();
        sub.title = "Privacy";
        assertFalse(new SettingItemRepository().saveSettings(Arrays.asList(new SettingItem("Account", "icon.png", Arrays.asList(sub)))));
    }

    /** A database of schema 42 (no feature_invalid yet, feature_media without faceDataImgPath) opens at 52. */
    @Test
    public void upgradesOldDatabase() {
        Context app = RuntimeEnvironment.getApplication();
        // A schema 42 file is built by hand. All current tables are created, the ones added later
        // are dropped, the newer column is cut out of feature_media, and an obsolete table is
        // added.
        SQLiteDatabase old = app.openOrCreateDatabase("u42", Context.MODE_PRIVATE, null);
        DaoMaster.createAllTables(new StandardDatabase(old), false);
        for (String later : new String[] {"feature_invalid", "make_video_feature", "official_account",
                "unverify_feature_model", "magic_scan_image"}) {
            old.execSQL("DROP TABLE " + later);
        }
        String media = DatabaseUtils.stringForQuery(old, "SELECT sql FROM sqlite_master WHERE name = 'feature_media'", null);
        old.execSQL("DROP TABLE feature_media");
        // The edit works on greenDAO's generated CREATE text. It only removes the column if the
        // text holds exactly "faceDataImgPath" TEXT with a trailing comma; otherwise the table is
        // recreated unchanged.
        old.execSQL(media.replace("\"faceDataImgPath\" TEXT,", ""));
        old.execSQL("CREATE TABLE user_video (taskid TEXT PRIMARY KEY)");
        // With version 42 set, init below has to run the upgrade path.
        old.setVersion(42);
        old.close();

        // Opening the same name as user "u42" upgrades this very file.
        DatabaseManager.init(app, "u42");
        assertEveryTableReadable();

        // Writing to the added column and the new tables shows the upgrade created them in usable
        // form.
        FeatureMedia face = new FeatureMedia("/sdcard/a.jpg", 0);
        face.setFaceDataImgPath("/data/a_face.jpg");
        new FeatureMediaRepository().save(face);
        new FeatureInvalidRepository().save(new FeatureInvalid("/sdcard/b.jpg", FeatureInvalid.SCAN_TYPE_MAGIC));
        new MagicScanImageRepository().saveIfAbsent(new MagicScanImage("/sdcard/c.jpg", 1));
        DatabaseManager.getDaoSession().clear();
        assertEquals("/data/a_face.jpg", new FeatureMediaRepository().findByFeatureId(face.getFeatureId()).getFaceDataImgPath());
        assertTrue(new FeatureInvalidRepository().hasInvalidFeature("/sdcard/b.jpg", true));
        assertEquals(1, new MagicScanImageRepository().findAll().size());
        // The file is reopened directly to read the version the upgrade left behind.
        SQLiteDatabase upgraded = app.openOrCreateDatabase("u42", Context.MODE_PRIVATE, null);
        assertEquals(DaoMaster.SCHEMA_VERSION, upgraded.getVersion());
        // The obsolete user_video table is dropped by the upgrade.
        assertEquals(0, DatabaseUtils.longForQuery(upgraded, "SELECT count(*) FROM sqlite_master WHERE name = 'user_video'", null));
    }
}
