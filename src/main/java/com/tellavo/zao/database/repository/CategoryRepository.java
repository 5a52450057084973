/*
 * Gives the category table's greenDAO DAO to the shared DaoRepository base, which keeps it at
 * construction and uses it for all loading, saving and deleting.
 */
package com.tellavo.zao.database.repository;

import com.tellavo.zao.models.db.CategoryDao;
import com.tellavo.zao.db.DatabaseManager;

import org.greenrobot.greendao.AbstractDao;

public class CategoryRepository extends DaoRepository {

    @Override
    public AbstractDao getDao() {
        return getCategoryDao();
    }

    public CategoryDao getCategoryDao() {
        return DatabaseManager.getDaoSession().getCategoryDao();
    }
}
