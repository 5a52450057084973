/*
 * Queries and resets face-scan state on FeatureMedia rows. Rows can be looked up by feature id or
 * by source path, or listed when flagged as scanned. The reset clears the flag on every scanned
 * row and then empties the FeatureInvalid table through a new FeatureInvalidRepository. All
 * FeatureMedia queries use the DAO captured by the base constructor.
 */
package com.tellavo.zao.database.repository;

import com.tellavo.zao.models.db.FeatureInvalidDao;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.models.db.FeatureMediaDao;
import com.tellavo.zao.db.DatabaseManager;
import com.tellavo.zao.util.CollectionUtils;
import com.mm.util.StringUtils2;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

public class FeatureMediaRepository extends DaoRepository {

    @Override
    public AbstractDao getDao() {
        return getFeatureMediaDao();
    }

    public FeatureMediaDao getFeatureMediaDao() {
        return DatabaseManager.getDaoSession().getFeatureMediaDao();
    }

    public FeatureMedia findByFeatureId(String featureId) {
        List<FeatureMedia> list = ((FeatureMediaDao) dao).queryBuilder()
                .where(FeatureMediaDao.Properties.FeatureId.eq(featureId))
                .orderDesc(FeatureMediaDao.Properties.UseTime)
                .build().list();
        // Rows are sorted by UseTime, newest first, so the result is the most recently used match;
        // no match gives null.
        return list == null || list.size() == 0 ? null : list.get(0);
    }

    public boolean existsBySourcePath(String sourcePath) {
        if (StringUtils2.isEmpty(sourcePath)) {
            return false;
        }
        // Only rows with IsScanedFace true count, so a row with this path whose flag is false
        // still gives false.
        List<FeatureMedia> list = ((FeatureMediaDao) dao).queryBuilder()
                .where(FeatureMediaDao.Properties.SourceImagePath.eq(sourcePath))
                .where(FeatureMediaDao.Properties.IsScanedFace.eq(true))
                .build().list();
        return CollectionUtils.isNotEmpty(list);
    }

    public List<FeatureMedia> findScanedFaces() {
        List<FeatureMedia> list = ((FeatureMediaDao) dao).queryBuilder()
                .where(FeatureMediaDao.Properties.IsScanedFace.eq(true))
                .build().list();
        return list;
    }

    public void resetScanFlags() {
        List<FeatureMedia> list = findScanedFaces();
        // Each row is updated separately, not in one transaction, before the invalid-feature table
        // is cleared.
        for (FeatureMedia feature : list) {
            feature.setIsScanedFace(false);
            ((FeatureMediaDao) dao).update(feature);
        }
        ((FeatureInvalidDao) new FeatureInvalidRepository().dao).deleteAll();
    }
}
