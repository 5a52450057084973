/*
 * Builds one session over a single greenDAO Database that owns sixteen entity DAOs, each with its
 * own copy of that DAO's DaoConfig. The constructor works in a fixed order: it copies every config
 * from the supplied map and gives it an identity scope of the requested type, then constructs each
 * DAO on its copy with this session, then registers each DAO under its entity class. Callers then
 * either take a DAO from a getter or use the inherited session operations, which find the DAO
 * through that registration. The configs are the shared state: each DAO's identity scope lives in
 * its config, and clear() empties all sixteen at once.
 */
package com.tellavo.zao.models.db;

import com.tellavo.zao.models.ClipTheme;
import com.tellavo.zao.models.setting.SettingItem;
import com.tellavo.zao.models.setting.SettingItemDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds the DAO of every entity in this package and the configs they share.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs from the constructor's map. Each holds the table metadata
     * and identity scope of one DAO, and is the same object the matching DAO below was built with,
     * so clear() reaches that DAO's cache through it.
     */
    private final DaoConfig settingItemDaoConfig;
    private final DaoConfig clipThemeDaoConfig;
    private final DaoConfig makeVideoFeatureDaoConfig;
    private final DaoConfig recommendUserDaoConfig;
    private final DaoConfig unVerifyFeatureRecordDaoConfig;
    private final DaoConfig magicRecentFeatureDaoConfig;
    private final DaoConfig momMessageDaoConfig;
    private final DaoConfig featureMediaDaoConfig;
    private final DaoConfig waitingUserDaoConfig;
    private final DaoConfig featureInvalidDaoConfig;
    private final DaoConfig magicScanImageDaoConfig;
    private final DaoConfig categoryDaoConfig;
    private final DaoConfig sessionDaoConfig;
    private final DaoConfig expressionDaoConfig;
    private final DaoConfig officialAccountDaoConfig;
    private final DaoConfig localFaceInfoDaoConfig;

    /**
     * One DAO per entity table, all built on this session and fixed for its lifetime; the getters
     * hand out these same instances on every call.
     */
    private final SettingItemDao settingItemDao;
    private final ClipThemeDao clipThemeDao;
    private final MakeVideoFeatureDao makeVideoFeatureDao;
    private final RecommendUserDao recommendUserDao;
    private final UnVerifyFeatureRecordDao unVerifyFeatureRecordDao;
    private final MagicRecentFeatureDao magicRecentFeatureDao;
    private final MomMessageDao momMessageDao;
    private final FeatureMediaDao featureMediaDao;
    private final WaitingUserDao waitingUserDao;
    private final FeatureInvalidDao featureInvalidDao;
    private final MagicScanImageDao magicScanImageDao;
    private final CategoryDao categoryDao;
    private final SessionDao sessionDao;
    private final ExpressionDao expressionDao;
    private final OfficialAccountDao officialAccountDao;
    private final LocalFaceInfoDao localFaceInfoDao;

    /**
     * The map must hold an entry for every one of the sixteen DAO classes: a missing key makes get
     * return null, and the clone call then throws NullPointerException before any DAO exists. The
     * type applies to all sixteen configs and decides whether loaded entities are cached by key;
     * for example, IdentityScopeType.Session makes two loads of one key return the same object,
     * and None does not.
     */
    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
                    daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope gives this session a private identity scope. The map's
        // configs are left unchanged, so other sessions built from the same map do not share
        // cached entities with this one.
        settingItemDaoConfig = daoConfigMap.get(SettingItemDao.class).clone();
        settingItemDaoConfig.initIdentityScope(type);

        clipThemeDaoConfig = daoConfigMap.get(ClipThemeDao.class).clone();
        clipThemeDaoConfig.initIdentityScope(type);

        makeVideoFeatureDaoConfig = daoConfigMap.get(MakeVideoFeatureDao.class).clone();
        makeVideoFeatureDaoConfig.initIdentityScope(type);

        recommendUserDaoConfig = daoConfigMap.get(RecommendUserDao.class).clone();
        recommendUserDaoConfig.initIdentityScope(type);

        unVerifyFeatureRecordDaoConfig =
                daoConfigMap.get(UnVerifyFeatureRecordDao.class).clone();
        unVerifyFeatureRecordDaoConfig.initIdentityScope(type);

        magicRecentFeatureDaoConfig =
                daoConfigMap.get(MagicRecentFeatureDao.class).clone();
        magicRecentFeatureDaoConfig.initIdentityScope(type);

        momMessageDaoConfig = daoConfigMap.get(MomMessageDao.class).clone();
        momMessageDaoConfig.initIdentityScope(type);

        featureMediaDaoConfig = daoConfigMap.get(FeatureMediaDao.class).clone();
        featureMediaDaoConfig.initIdentityScope(type);

        waitingUserDaoConfig = daoConfigMap.get(WaitingUserDao.class).clone();
        waitingUserDaoConfig.initIdentityScope(type);

        featureInvalidDaoConfig = daoConfigMap.get(FeatureInvalidDao.class).clone();
        featureInvalidDaoConfig.initIdentityScope(type);

        magicScanImageDaoConfig = daoConfigMap.get(MagicScanImageDao.class).clone();
        magicScanImageDaoConfig.initIdentityScope(type);

        categoryDaoConfig = daoConfigMap.get(CategoryDao.class).clone();
        categoryDaoConfig.initIdentityScope(type);

        sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
        sessionDaoConfig.initIdentityScope(type);

        expressionDaoConfig = daoConfigMap.get(ExpressionDao.class).clone();
        expressionDaoConfig.initIdentityScope(type);

        officialAccountDaoConfig = daoConfigMap.get(OfficialAccountDao.class).clone();
        officialAccountDaoConfig.initIdentityScope(type);

        localFaceInfoDaoConfig = daoConfigMap.get(LocalFaceInfoDao.class).clone();
        localFaceInfoDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config has its identity scope set, because the DAO
        // takes its scope from the config when it is constructed.
        settingItemDao = new SettingItemDao(settingItemDaoConfig, this);
        clipThemeDao = new ClipThemeDao(clipThemeDaoConfig, this);
        makeVideoFeatureDao = new MakeVideoFeatureDao(makeVideoFeatureDaoConfig, this);
        recommendUserDao = new RecommendUserDao(recommendUserDaoConfig, this);
        unVerifyFeatureRecordDao = new UnVerifyFeatureRecordDao(unVerifyFeatureRecordDaoConfig,
                this);
        magicRecentFeatureDao = new MagicRecentFeatureDao(magicRecentFeatureDaoConfig, this);
        momMessageDao = new MomMessageDao(momMessageDaoConfig, this);
        featureMediaDao = new FeatureMediaDao(featureMediaDaoConfig, this);
        waitingUserDao = new WaitingUserDao(waitingUserDaoConfig, this);
        featureInvalidDao = new FeatureInvalidDao(featureInvalidDaoConfig, this);
        magicScanImageDao = new MagicScanImageDao(magicScanImageDaoConfig, this);
        categoryDao = new CategoryDao(categoryDaoConfig, this);
        sessionDao = new SessionDao(sessionDaoConfig, this);
        expressionDao = new ExpressionDao(expressionDaoConfig, this);
        officialAccountDao = new OfficialAccountDao(officialAccountDaoConfig, this);
        localFaceInfoDao = new LocalFaceInfoDao(localFaceInfoDaoConfig, this);

        // Registering maps each entity class to its DAO, so inherited session methods such as
        // insert or load can pick the DAO from the entity's class. An entity class left out here
        // could only be used through its getter.
        registerDao(SettingItem.class, settingItemDao);
        registerDao(ClipTheme.class, clipThemeDao);
        registerDao(MakeVideoFeature.class, makeVideoFeatureDao);
        registerDao(RecommendUser.class, recommendUserDao);
        registerDao(UnVerifyFeatureRecord.class, unVerifyFeatureRecordDao);
        registerDao(MagicRecentFeature.class, magicRecentFeatureDao);
        registerDao(MomMessage.class, momMessageDao);
        registerDao(FeatureMedia.class, featureMediaDao);
        registerDao(WaitingUser.class, waitingUserDao);
        registerDao(FeatureInvalid.class, featureInvalidDao);
        registerDao(MagicScanImage.class, magicScanImageDao);
        registerDao(Category.class, categoryDao);
        registerDao(Session.class, sessionDao);
        registerDao(Expression.class, expressionDao);
        registerDao(OfficialAccount.class, officialAccountDao);
        registerDao(LocalFaceInfo.class, localFaceInfoDao);
    }

    /**
     * Empties the identity scope of all sixteen DAOs, so the next load of any key reads the row
     * from the database again instead of returning the cached object. Rows in the database are not
     * touched.
     */
    public void clear() {
        settingItemDaoConfig.clearIdentityScope();
        clipThemeDaoConfig.clearIdentityScope();
        makeVideoFeatureDaoConfig.clearIdentityScope();
        recommendUserDaoConfig.clearIdentityScope();
        unVerifyFeatureRecordDaoConfig.clearIdentityScope();
        magicRecentFeatureDaoConfig.clearIdentityScope();
        momMessageDaoConfig.clearIdentityScope();
        featureMediaDaoConfig.clearIdentityScope();
        waitingUserDaoConfig.clearIdentityScope();
        featureInvalidDaoConfig.clearIdentityScope();
        magicScanImageDaoConfig.clearIdentityScope();
        categoryDaoConfig.clearIdentityScope();
        sessionDaoConfig.clearIdentityScope();
        expressionDaoConfig.clearIdentityScope();
        officialAccountDaoConfig.clearIdentityScope();
        localFaceInfoDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the DAO built in the constructor. Like every getter here it never creates a new
     * instance, so all callers share one DAO and its identity scope.
     */
    public SettingItemDao getSettingItemDao() {
        return settingItemDao;
    }

    public ClipThemeDao getClipThemeDao() {
        return clipThemeDao;
    }

    public MakeVideoFeatureDao getMakeVideoFeatureDao() {
        return makeVideoFeatureDao;
    }

    public RecommendUserDao getRecommendUserDao() {
        return recommendUserDao;
    }

    public UnVerifyFeatureRecordDao getUnVerifyFeatureRecordDao() {
        return unVerifyFeatureRecordDao;
    }

    public MagicRecentFeatureDao getMagicRecentFeatureDao() {
        return magicRecentFeatureDao;
    }

    public MomMessageDao getMomMessageDao() {
        return momMessageDao;
    }

    public FeatureMediaDao getFeatureMediaDao() {
        return featureMediaDao;
    }

    public WaitingUserDao getWaitingUserDao() {
        return waitingUserDao;
    }

    public FeatureInvalidDao getFeatureInvalidDao() {
        return featureInvalidDao;
    }

    public MagicScanImageDao getMagicScanImageDao() {
        return magicScanImageDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public ExpressionDao getExpressionDao() {
        return expressionDao;
    }

    public OfficialAccountDao getOfficialAccountDao() {
        return officialAccountDao;
    }

    /**
     * Last of the getters. Adding an entity to the session takes a config field, a DAO field, the
     * clone and scope setup, construction, registration, a clearIdentityScope call and a getter
     * like these.
     */
    public LocalFaceInfoDao getLocalFaceInfoDao() {
        return localFaceInfoDao;
    }

}
