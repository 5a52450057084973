/*
 * Saves and loads setting items. getSettingItemDao returns null when no DAO session exists, which
 * makes saveSettings report false.
 */
package com.tellavo.zao.database.repository;

import com.tellavo.zao.models.setting.SettingItemDao;
import com.tellavo.zao.models.setting.SettingItem;
import com.tellavo.zao.db.DatabaseManager;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

public class SettingItemRepository extends DaoRepository {

    @Override
    public AbstractDao getDao() {
        return getSettingItemDao();
    }

    public SettingItemDao getSettingItemDao() {
        if (DatabaseManager.getDaoSession() == null) {
            return null;
        }
        return DatabaseManager.getDaoSession().getSettingItemDao();
    }

    public boolean saveSettings(List<SettingItem> items) {
        // Items are inserted or replaced in one transaction; null or empty items, or no session,
        // return false.
        if (getSettingItemDao() == null || items == null || items.isEmpty()) {
            return false;
        }
        getSettingItemDao().insertOrReplaceInTx(items);
        return true;
    }

    @Override
    public List<SettingItem> loadAll() {
        return getSettingItemDao().queryBuilder().list();
    }
}
