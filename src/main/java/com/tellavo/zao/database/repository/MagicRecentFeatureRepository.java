/*
 * Keeps a recently-used list of file paths. recordUse adds a row keyed by the URI path or
 * refreshes the existing one, stamping it with the current time. findRecent reads back the twenty
 * newest rows, and clearRecent empties the table.
 */
package com.tellavo.zao.database.repository;

import android.net.Uri;

import com.tellavo.zao.models.db.MagicRecentFeature;
import com.tellavo.zao.models.db.MagicRecentFeatureDao;
import com.tellavo.zao.db.DatabaseManager;

import org.greenrobot.greendao.AbstractDao;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MagicRecentFeatureRepository extends DaoRepository {

    @Override
    public AbstractDao getDao() {
        return getMagicRecentFeatureDao();
    }

    public MagicRecentFeatureDao getMagicRecentFeatureDao() {
        return DatabaseManager.getDaoSession().getMagicRecentFeatureDao();
    }

    /**
     * limit(20) with RecentUseTimeStamp in descending order yields the twenty latest uses, newest
     * first.
     */
    public List<MagicRecentFeature> findRecent() {
        List<MagicRecentFeature> list = ((MagicRecentFeatureDao) dao).queryBuilder()
                .limit(20)
                .orderDesc(MagicRecentFeatureDao.Properties.RecentUseTimeStamp)
                .build()
                .list();
        return list;
    }

    public MagicRecentFeature recordUse(Uri uri) {
        if (uri == null) {
            return null;
        }
        String schema = uri.getScheme();
        // Only file URIs are recorded; for example, a content or http URI returns null without
        // touching the table.
        if (!"file".equals(schema)) {
            return null;
        }
        String content = uri.getPath();
        if (content == null) {
            return null;
        }
        // Rows are matched by path alone; if several share a path, only the first one returned is
        // refreshed.
        List<MagicRecentFeature> list = ((MagicRecentFeatureDao) dao).queryBuilder()
                .where(MagicRecentFeatureDao.Properties.Content.eq(content))
                .build().list();
        MagicRecentFeature item;
        if (list.isEmpty()) {
            //插入
            item = new MagicRecentFeature();
            // Each new row gets a fresh random UUID.
            item.setUuid(UUID.randomUUID().toString());
            item.setSchmea(schema);
            item.setContent(content);
            // The stamp is epoch milliseconds, the same field findRecent sorts by.
            item.setRecentUseTimeStamp(new Date().getTime());
            ((MagicRecentFeatureDao) dao).insert(item);
        } else {
            //更新时间
            item = list.get(0);
            item.setRecentUseTimeStamp(new Date().getTime());
            ((MagicRecentFeatureDao) dao).update(item);
        }
        // The caller receives the inserted or the updated entity.
        return item;
    }

    public void clearRecent() {
        ((MagicRecentFeatureDao) dao).deleteAll();
    }
}
