/*
 * Tracks whether a guide has been shown for a video feature. queryByFeatureId returns a feature's
 * rows whose ShowGuide flag is still false, and markGuideShown sets that flag and writes the row
 * back.
 */
package com.tellavo.zao.database.repository;

import com.tellavo.zao.models.db.MakeVideoFeature;
import com.tellavo.zao.models.db.MakeVideoFeatureDao;
import com.tellavo.zao.db.DatabaseManager;
import com.mm.util.StringUtils2;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

public class MakeVideoFeatureRepository extends DaoRepository {

    @Override
    public AbstractDao getDao() {
        return getMakeVideoFeatureDao();
    }

    public MakeVideoFeatureDao getMakeVideoFeatureDao() {
        return DatabaseManager.getDaoSession().getMakeVideoFeatureDao();
    }

    public List<MakeVideoFeature> queryByFeatureId(String featureId) {
        if (StringUtils2.isEmpty(featureId)) {
            // An empty id yields null rather than an empty list, so callers must check for null.
            return null;
        }
        // The DAO is fetched from the session again here instead of using the inherited field.
        MakeVideoFeatureDao dao = getMakeVideoFeatureDao();
        return dao.queryBuilder()
                .where(MakeVideoFeatureDao.Properties.FeatureId.eq(featureId))
                .where(MakeVideoFeatureDao.Properties.ShowGuide.eq(false))
                .list();
    }

    public void markGuideShown(MakeVideoFeature feature) {
        if (feature == null) {
            return;
        }
        // Persisting the flag keeps this feature out of later queryByFeatureId results.
        feature.setShowGuide(true);
        getMakeVideoFeatureDao().update(feature);
    }
}
