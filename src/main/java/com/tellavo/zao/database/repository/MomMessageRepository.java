/*
 * Reads and deletes MomMessage rows by session, sender, receiver, type or id. Each method fetches
 * the DAO from the session on every call rather than using the inherited field. The delete methods
 * first query the matching rows and then remove them in one transaction.
 */
package com.tellavo.zao.database.repository;

import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.models.db.MomMessageDao;
import com.tellavo.zao.db.DatabaseManager;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

public class MomMessageRepository extends DaoRepository {

    @Override
    public AbstractDao getDao() {
        return getMomMessageDao();
    }

    public MomMessageDao getMomMessageDao() {
        return DatabaseManager.getDaoSession().getMomMessageDao();
    }

    public List<MomMessage> findBySessionId(String sessionId) {
        return getMomMessageDao().queryBuilder()
                .where(MomMessageDao.Properties.Session_id.eq(sessionId))
                .build().list();
    }

    public MomMessage findLatestBySession(String sessionId) {
        // Sorting by Time, newest first, with limit 1 picks the newest message; unique returns
        // null when the session has none.
        return getMomMessageDao().queryBuilder()
                .where(MomMessageDao.Properties.Session_id.eq(sessionId))
                .orderDesc(MomMessageDao.Properties.Time)
                .limit(1)
                .build().unique();
    }

    public void deleteByFromToType(String from, String to, int type){
        // The three conditions passed to one where call are combined with AND, so only messages
        // matching sender, receiver and type together are removed.
        List<MomMessage> list = getMomMessageDao().queryBuilder()
                .where(MomMessageDao.Properties.From.eq(from),
                        MomMessageDao.Properties.To.eq(to),
                        MomMessageDao.Properties.Type.eq(type))
                .list();
        getMomMessageDao().deleteInTx(list);
    }

    public MomMessage findById(String id) {
        // greenDAO's unique throws when more than one row matches, so this relies on Id values
        // being distinct.
        return getMomMessageDao().queryBuilder()
                .where(MomMessageDao.Properties.Id.eq(id))
                .build().unique();
    }

    public void deleteBySession(String sessionId) {
        List<MomMessage> list = findBySessionId(sessionId);
        // deleteInTx is skipped when the query yields no list.
        if (list != null) {
            getMomMessageDao().deleteInTx(list);
        }
    }
}
