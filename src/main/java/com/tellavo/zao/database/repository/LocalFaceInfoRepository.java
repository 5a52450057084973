/*
 * Supplies the LocalFaceInfo DAO to the base repository. When no DAO session exists, it reports an
 * AppException through Rifle and returns null.
 */
package com.tellavo.zao.database.repository;

import com.tellavo.zao.models.db.DaoSession;
import com.tellavo.zao.models.db.LocalFaceInfoDao;
import com.tellavo.zao.db.DatabaseManager;
import com.tellavo.zao.storage.db.exception.AppException;
import com.mm.rifle.Rifle;

import org.greenrobot.greendao.AbstractDao;

public class LocalFaceInfoRepository extends DaoRepository {

    @Override
    public AbstractDao getDao() {
        return getLocalFaceInfoDao();
    }

    public LocalFaceInfoDao getLocalFaceInfoDao() {
        DaoSession session = DatabaseManager.getDaoSession();
        if (session != null) {
            return session.getLocalFaceInfoDao();
        } else {
            // Returning null leaves the base dao field null, so the inherited loadAll then yields
            // an empty list and save and saveAll yield false.
            Rifle.reportException(new AppException());
            return null;
        }
    }
}
