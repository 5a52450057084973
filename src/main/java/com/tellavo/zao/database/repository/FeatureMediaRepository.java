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
                .a(FeatureMediaDao.Properties.FeatureId.a(featureId))
                .a(FeatureMediaDao.Properties.UseTime)
                .a().c();
        // Returns null when nothing matches.
        return list == null || list.size() == 0 ? null : list.get(0);
    }

    /**
     * Only rows already marked as scanned faces count. An empty path returns false.
     */
    public boolean existsBySourcePath(String sourcePath) {
        if (StringUtils2.isEmpty(sourcePath)) {
            return false;
        }
        List<FeatureMedia> list = ((FeatureMediaDao) dao).queryBuilder()
                .a(FeatureMediaDao.Properties.SourceImagePath.a(sourcePath))
                .a(FeatureMediaDao.Properties.IsScanedFace.a(true))
                .a().c();
        return CollectionUtils.isNotEmpty(list);
    }

    public List<FeatureMedia> findScanedFaces() {
        List<FeatureMedia> list = ((FeatureMediaDao) dao).queryBuilder()
                .a(FeatureMediaDao.Properties.IsScanedFace.a(true))
                .a().c();
        return list;
    }

    /**
     * Each row is updated on its own, then the whole invalid-feature table is cleared. After this,
     * hasInvalidFeature returns false for every path.
     */
    public void resetScanFlags() {
        List<FeatureMedia> list = findScanedFaces();
        for (FeatureMedia feature : list) {
            feature.setIsScanedFace(false);
            ((FeatureMediaDao) dao).update(feature);
        }
        ((FeatureInvalidDao) new FeatureInvalidRepository().dao).deleteAll();
    }
}
