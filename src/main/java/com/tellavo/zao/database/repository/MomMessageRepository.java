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
                .a(MomMessageDao.Properties.Session_id.a(sessionId))
                .a().c();
    }

    public MomMessage findLatestBySession(String sessionId) {
        return getMomMessageDao().queryBuilder()
                .a(MomMessageDao.Properties.Session_id.a(sessionId))
                .a(MomMessageDao.Properties.Time)
                .a(1)
                .a().d();
    }

    /**
     * Deletes every message that matches sender, receiver and type together.
     */
    public void deleteByFromToType(String from, String to, int type){
        List<MomMessage> list = getMomMessageDao().queryBuilder()
                .a(MomMessageDao.Properties.From.a(from),
                        MomMessageDao.Properties.To.a(to),
                        MomMessageDao.Properties.Type.a(type))
                .b();
        getMomMessageDao().deleteInTx(list);
    }

    public MomMessage findById(String id) {
        return getMomMessageDao().queryBuilder()
                .a(MomMessageDao.Properties.Id.a(id))
                .a().d();
    }

    /**
     * Removes all messages of the session and leaves the session row itself in place.
     */
    public void deleteBySession(String sessionId) {
        List<MomMessage> list = findBySessionId(sessionId);
        if (list != null) {
            getMomMessageDao().deleteInTx(list);
        }
    }
}
