/*
 * Holds one shared repository for official accounts and finds an account by user id.
 */
package com.tellavo.zao.database.repository;

import com.tellavo.zao.models.db.OfficialAccount;
import com.tellavo.zao.models.db.OfficialAccountDao;
import com.tellavo.zao.db.DatabaseManager;

import org.greenrobot.greendao.AbstractDao;

public class OfficialAccountRepository extends DaoRepository {

    /**
     * Built eagerly when the class is initialized, so the base constructor takes the DAO from the
     * session at that moment; getInstance returns this same object every time.
     */
    private static final OfficialAccountRepository instance = new OfficialAccountRepository();

    public static OfficialAccountRepository getInstance() {
        return instance;
    }

    @Override
    public AbstractDao getDao() {
        return getOfficialAccountDao();
    }

    public OfficialAccountDao getOfficialAccountDao() {
        return DatabaseManager.getDaoSession().getOfficialAccountDao();
    }

    public OfficialAccount findByUserId(String userId) {
        OfficialAccountDao dao = getOfficialAccountDao();
        // limit(1) stops unique from failing on duplicate user ids; it returns the first match, or
        // null when there is none.
        return dao.queryBuilder()
                .where(OfficialAccountDao.Properties.Userid.eq(userId))
                .limit(1)
                .build()
                .unique();
    }

}
