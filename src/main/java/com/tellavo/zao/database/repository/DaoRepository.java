/*
 * Generic base for greenDAO repositories. The constructor asks the subclass for its DAO once and
 * stores it in a field. The load, save and delete helpers all act through that field. When the
 * field is null they return an empty list or false, or do nothing, instead of touching the
 * database.
 */
package com.tellavo.zao.database.repository;

import org.greenrobot.greendao.AbstractDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class DaoRepository<M, D extends AbstractDao<M, String>> {

    protected D dao;

    public DaoRepository() {
        // getDao is fetched only here, so each instance keeps whatever DAO the subclass returned
        // when it was constructed.
        D daoTemp = getDao();
        this.dao = daoTemp;
    }

    public abstract D getDao();

    public List<M> loadAll() {
        D dao1 = dao;
        if (dao1 != null) {
            return dao1.queryBuilder().build().list();
        } else {
            return new ArrayList<>();
        }
    }

    public boolean saveAll(Collection<M> items, boolean deleteAll) {
        D dao1 = dao;
        if (dao1 == null) {
            return false;
        }
        // The table is cleared before the emptiness check, so saveAll(emptyList, true) wipes every
        // row yet returns false.
        if (deleteAll) {
            dao1.deleteAll();
        }
        if (items != null && !items.isEmpty()) {
            dao.insertOrReplaceInTx(items);
            return true;
        }
        return false;
    }

    public boolean save(M item) {
        D dao1 = dao;
        if (item != null && dao1 != null) {
            // insertOrReplace returns the row id, so any non-negative id counts as success.
            return dao1.insertOrReplace(item) >= 0;
        } else {
            return false;
        }
    }

    public void delete(M entity) {
        D dao1 = dao;
        if (dao1 != null) {
            dao1.delete(entity);
        }
    }

}
