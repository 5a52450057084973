/*
 * Holds one DAO per entity for a single session over the database that DaoMaster opened. The
 * constructor takes DaoMaster's config map and, for each DAO class, clones the config and sets the
 * requested identity scope on the clone. Once every config has its scope, it builds each DAO from
 * its config and this session, then registers each DAO under its entity class. The configs stay in
 * fields so clear() can reach each of them. The DAOs are exposed both as public final fields and
 * through getters. Adding an entity means a config field, a clone, a DAO construction, a
 * registerDao call, a clear() line, a DAO field and a getter here, besides the registration in
 * DaoMaster.
 */
package com.tellavo.zao.models;

import com.tellavo.zao.models.db.Category;
import com.tellavo.zao.models.db.CategoryDao;
import com.tellavo.zao.models.db.Expression;
import com.tellavo.zao.models.db.ExpressionDao;
import com.tellavo.zao.models.db.FeatureInvalid;
import com.tellavo.zao.models.db.FeatureInvalidDao;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.models.db.FeatureMediaDao;
import com.tellavo.zao.models.db.Gif;
import com.tellavo.zao.models.db.GifDao;
import com.tellavo.zao.models.db.LocalFaceInfo;
import com.tellavo.zao.models.db.LocalFaceInfoDao;
import com.tellavo.zao.models.db.MakeVideoFeature;
import com.tellavo.zao.models.db.MakeVideoFeatureDao;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.models.db.MomMessageDao;
import com.tellavo.zao.models.db.OfficialAccount;
import com.tellavo.zao.models.db.OfficialAccountDao;
import com.tellavo.zao.models.db.RecommendUser;
import com.tellavo.zao.models.db.RecommendUserDao;
import com.tellavo.zao.models.db.Session;
import com.tellavo.zao.models.db.SessionDao;
import com.tellavo.zao.models.db.Video;
import com.tellavo.zao.models.db.VideoDao;
import com.tellavo.zao.models.db.WaitingUser;
import com.tellavo.zao.models.db.WaitingUserDao;
import com.tellavo.zao.models.setting.SettingItem;
import com.tellavo.zao.models.setting.SettingItemDao;

import j.b.b.c_2;
import j.b.b.d.d_2;
import j.b.b.e.a_2;

import java.util.Map;

public class DaoSession
extends c_2 {
    /**
     * One config per DAO, taken from the master's map in the constructor and passed to that DAO.
     * Each is kept here so clear() can call b() on it.
     */
    public final a_2 categoryDaoConfig;
    public final a_2 clipThemeDaoConfig;
    public final a_2 expressionDaoConfig;
    public final a_2 featureInvalidDaoConfig;
    public final a_2 featureMediaDaoConfig;
    public final a_2 gifDaoConfig;
    public final a_2 localFaceInfoDaoConfig;
    public final a_2 makeVideoFeatureDaoConfig;
    public final a_2 momMessageDaoConfig;
    public final a_2 officialAccountDaoConfig;
    public final a_2 recommendUserDaoConfig;
    public final a_2 sessionDaoConfig;
    public final a_2 settingItemDaoConfig;
    public final a_2 videoDaoConfig;
    public final a_2 waitingUserDaoConfig;

    /**
     * daoConfigMap must hold an entry for each of the fifteen DAO classes named below; a missing
     * one makes get(...) return null and clone() throw a NullPointerException before any DAO is
     * built.
     */
    public DaoSession(j.b.b.c.a_2 db, d_2 identityScopeType, Map<Class<? extends j.b.b.a_2<?, ?>>, a_2> daoConfigMap) {
        super(db);
        // a(identityScopeType) is called on the cloned object held in this session's field, not on
        // the entry in daoConfigMap.
        this.clipThemeDaoConfig = daoConfigMap.get(ClipThemeDao.class).clone();
        // DaoMaster.newSession() passes d_2.Session here, so every config gets that scope unless
        // newSession(d_2) was called with another.
        this.clipThemeDaoConfig.a(identityScopeType);
        this.officialAccountDaoConfig = daoConfigMap.get(OfficialAccountDao.class).clone();
        this.officialAccountDaoConfig.a(identityScopeType);
        this.featureMediaDaoConfig = daoConfigMap.get(FeatureMediaDao.class).clone();
        this.featureMediaDaoConfig.a(identityScopeType);
        this.localFaceInfoDaoConfig = daoConfigMap.get(LocalFaceInfoDao.class).clone();
        this.localFaceInfoDaoConfig.a(identityScopeType);
        this.makeVideoFeatureDaoConfig = daoConfigMap.get(MakeVideoFeatureDao.class).clone();
        this.makeVideoFeatureDaoConfig.a(identityScopeType);
        this.videoDaoConfig = daoConfigMap.get(VideoDao.class).clone();
        this.videoDaoConfig.a(identityScopeType);
        this.categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        this.categoryDaoConfig.a(identityScopeType);
        this.waitingUserDaoConfig = daoConfigMap.get(WaitingUserDao.class).clone();
        this.waitingUserDaoConfig.a(identityScopeType);
        this.gifDaoConfig = daoConfigMap.get(GifDao.class).clone();
        this.gifDaoConfig.a(identityScopeType);
        this.expressionDaoConfig = daoConfigMap.get(ExpressionDao.class).clone();
        this.expressionDaoConfig.a(identityScopeType);
        this.recommendUserDaoConfig = daoConfigMap.get(RecommendUserDao.class).clone();
        this.recommendUserDaoConfig.a(identityScopeType);
        this.featureInvalidDaoConfig = daoConfigMap.get(FeatureInvalidDao.class).clone();
        this.featureInvalidDaoConfig.a(identityScopeType);
        this.sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
        this.sessionDaoConfig.a(identityScopeType);
        this.momMessageDaoConfig = daoConfigMap.get(MomMessageDao.class).clone();
        this.momMessageDaoConfig.a(identityScopeType);
        this.settingItemDaoConfig = daoConfigMap.get(SettingItemDao.class).clone();
        this.settingItemDaoConfig.a(identityScopeType);
        // Each DAO receives the config scoped above together with this session. The construction
        // runs only after all fifteen configs have been cloned and scoped.
        this.clipThemeDao = new ClipThemeDao(this.clipThemeDaoConfig, this);
        this.officialAccountDao = new OfficialAccountDao(this.officialAccountDaoConfig, this);
        this.featureMediaDao = new FeatureMediaDao(this.featureMediaDaoConfig, this);
        this.localFaceInfoDao = new LocalFaceInfoDao(this.localFaceInfoDaoConfig, this);
        this.makeVideoFeatureDao = new MakeVideoFeatureDao(this.makeVideoFeatureDaoConfig, this);
        this.videoDao = new VideoDao(this.videoDaoConfig, this);
        this.categoryDao = new CategoryDao(this.categoryDaoConfig, this);
        this.waitingUserDao = new WaitingUserDao(this.waitingUserDaoConfig, this);
        this.gifDao = new GifDao(this.gifDaoConfig, this);
        this.expressionDao = new ExpressionDao(this.expressionDaoConfig, this);
        this.recommendUserDao = new RecommendUserDao(this.recommendUserDaoConfig, this);
        this.featureInvalidDao = new FeatureInvalidDao(this.featureInvalidDaoConfig, this);
        this.sessionDao = new SessionDao(this.sessionDaoConfig, this);
        this.momMessageDao = new MomMessageDao(this.momMessageDaoConfig, this);
        this.settingItemDao = new SettingItemDao(this.settingItemDaoConfig, this);
        // Each entity class is paired with the DAO built for it above, for example ClipTheme with
        // ClipThemeDao, whose readEntity returns ClipTheme. A mismatched pair would link an entity
        // type to another table's DAO.
        this.registerDao(ClipTheme.class, this.clipThemeDao);
        this.registerDao(OfficialAccount.class, this.officialAccountDao);
        this.registerDao(FeatureMedia.class, this.featureMediaDao);
        this.registerDao(LocalFaceInfo.class, this.localFaceInfoDao);
        this.registerDao(MakeVideoFeature.class, this.makeVideoFeatureDao);
        this.registerDao(Video.class, this.videoDao);
        this.registerDao(Category.class, this.categoryDao);
        this.registerDao(WaitingUser.class, this.waitingUserDao);
        this.registerDao(Gif.class, this.gifDao);
        this.registerDao(Expression.class, this.expressionDao);
        this.registerDao(RecommendUser.class, this.recommendUserDao);
        this.registerDao(FeatureInvalid.class, this.featureInvalidDao);
        this.registerDao(Session.class, this.sessionDao);
        this.registerDao(MomMessage.class, this.momMessageDao);
        this.registerDao(SettingItem.class, this.settingItemDao);
    }

    /**
     * Assigned once in the constructor; because they are public and final, callers may read them
     * directly or through the getters below.
     */
    public final ClipThemeDao clipThemeDao;
    public final OfficialAccountDao officialAccountDao;
    public final FeatureMediaDao featureMediaDao;
    public final LocalFaceInfoDao localFaceInfoDao;
    public final MakeVideoFeatureDao makeVideoFeatureDao;
    public final VideoDao videoDao;
    public final CategoryDao categoryDao;
    public final WaitingUserDao waitingUserDao;
    public final GifDao gifDao;
    public final ExpressionDao expressionDao;
    public final RecommendUserDao recommendUserDao;
    public final FeatureInvalidDao featureInvalidDao;
    public final SessionDao sessionDao;
    public final MomMessageDao momMessageDao;
    public final SettingItemDao settingItemDao;

    /**
     * Calls b() on each of the fifteen configs held by this session. A config not listed here is
     * left untouched, so a new DAO needs its own line.
     */
    public void clear() {
        this.clipThemeDaoConfig.b();
        this.officialAccountDaoConfig.b();
        this.featureMediaDaoConfig.b();
        this.localFaceInfoDaoConfig.b();
        this.makeVideoFeatureDaoConfig.b();
        this.videoDaoConfig.b();
        this.categoryDaoConfig.b();
        this.waitingUserDaoConfig.b();
        this.gifDaoConfig.b();
        this.expressionDaoConfig.b();
        this.recommendUserDaoConfig.b();
        this.featureInvalidDaoConfig.b();
        this.sessionDaoConfig.b();
        this.momMessageDaoConfig.b();
        this.settingItemDaoConfig.b();
    }

    /**
     * Each getter returns the same instance as the matching public field, and there is one getter
     * for each of the fifteen DAOs.
     */
    public ClipThemeDao getClipThemeDao() {
        return this.clipThemeDao;
    }

    public FeatureInvalidDao getFeatureInvalidDao() {
        return this.featureInvalidDao;
    }

    public FeatureMediaDao getFeatureMediaDao() {
        return this.featureMediaDao;
    }

    public GifDao getGifDao() {
        return this.gifDao;
    }

    public LocalFaceInfoDao getLocalFaceInfoDao() {
        return this.localFaceInfoDao;
    }

    public MakeVideoFeatureDao getMakeVideoFeatureDao() {
        return this.makeVideoFeatureDao;
    }

    public OfficialAccountDao getOfficialAccountDao() {
        return this.officialAccountDao;
    }

    public VideoDao getVideoDao() {
        return this.videoDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public WaitingUserDao getWaitingUserDao() {
        return waitingUserDao;
    }

    public ExpressionDao getExpressionDao() {
        return expressionDao;
    }

    public RecommendUserDao getRecommendUserDao() {
        return recommendUserDao;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public MomMessageDao getMomMessageDao() {
        return momMessageDao;
    }

    public SettingItemDao getSettingItemDao() {
        return settingItemDao;
    }
}
