/*
 * Reports whether an image source path has a row in the FeatureInvalid table for a given scan
 * type, querying through the DAO captured by the base class.
 */
package com.tellavo.zao.database.repository;

import com.tellavo.zao.models.db.FeatureInvalidDao;
import com.tellavo.zao.db.DatabaseManager;
import com.tellavo.zao.util.CollectionUtils;
import com.mm.util.StringUtils2;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

public class FeatureInvalidRepository extends DaoRepository {

    @Override
    public AbstractDao getDao() {
        return getFeatureInvalidDao();
    }

    public FeatureInvalidDao getFeatureInvalidDao() {
        return DatabaseManager.getDaoSession().getFeatureInvalidDao();
    }

    public boolean hasInvalidFeature(String sourcePath, Boolean scaned) {
        // A null or empty path returns false without running a query.
        if (StringUtils2.isEmpty(sourcePath)) {
            return false;
        }
        // scaned is unboxed here, so it must not be null; true selects scan type 2 and false
        // selects type 1.
        int type = scaned ? 2 : 1;
        // The cast is needed because the class extends the raw base, so the inherited dao field is
        // typed only as AbstractDao.
        List<?> list = ((FeatureInvalidDao) dao).queryBuilder()
                .where(FeatureInvalidDao.Properties.ImgSourcePath.eq(sourcePath))
                .where(FeatureInvalidDao.Properties.ScanType.eq(type))
                .build().list();
        return CollectionUtils.isNotEmpty(list);
    }
}
