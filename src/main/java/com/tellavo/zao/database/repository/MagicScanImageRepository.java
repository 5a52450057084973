/*
 * Stores scanned images and lists them newest ImageCreateTime first. It does not extend
 * DaoRepository and fetches the DAO from the session on every call.
 */
package com.tellavo.zao.database.repository;

import com.tellavo.zao.models.db.MagicScanImage;
import com.tellavo.zao.models.db.MagicScanImageDao;
import com.tellavo.zao.db.DatabaseManager;

import java.util.List;

public class MagicScanImageRepository {

    public MagicScanImageDao getDao() {
        return DatabaseManager.getDaoSession().getMagicScanImageDao();
    }

    public List<MagicScanImage> findAll() {
        MagicScanImageDao dao = getDao();
        return dao.queryBuilder()
                .orderDesc(MagicScanImageDao.Properties.ImageCreateTime)
                .build().list();
    }

    public void saveIfAbsent(MagicScanImage image) {
        // Presence is decided by ImagePath, so a second image with the same path is not inserted;
        // image must be non-null because its path is read first.
        List<MagicScanImage> list = getDao().queryBuilder()
                .where(MagicScanImageDao.Properties.ImagePath.eq(image.getImagePath()))
                .build().list();
        if (list.isEmpty()) {
            getDao().insert(image);
        }
    }
}
