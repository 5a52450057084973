/*
 * Caches recommended users. saveRecommendUsers replaces the whole table with User objects wrapped
 * in RecommendUser rows keyed by message key. loadUsers unwraps them again.
 */
package com.tellavo.zao.database.repository;

import com.tellavo.message.MessageKeys;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.RecommendUser;
import com.tellavo.zao.models.db.RecommendUserDao;
import com.tellavo.zao.db.DatabaseManager;

import org.greenrobot.greendao.AbstractDao;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserRepository extends DaoRepository {

    @Override
    public AbstractDao getDao() {
        return getRecommendUserDao();
    }

    public RecommendUserDao getRecommendUserDao() {
        return DatabaseManager.getDaoSession().getRecommendUserDao();
    }

    public boolean saveRecommendUsers(List<User> users) {
        // Null or empty input returns false and leaves the existing rows untouched.
        if (users == null || users.size() < 1) {
            return false;
        }
        ArrayList<RecommendUser> list = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            User user = users.get(i);
            // Each row's key comes from MessageKeys.toMsgKey of the user id; if two users map to
            // the same key, insertOrReplace keeps the later one.
            list.add(new RecommendUser(MessageKeys.toMsgKey(user.getUserId()), user));
        }
        // deleteAll runs as its own call before the insert transaction, so afterwards the table
        // holds only this batch.
        getRecommendUserDao().deleteAll();
        getRecommendUserDao().insertOrReplaceInTx(list);
        return true;
    }

    public List<User> loadUsers(){
        ArrayList<User> list = new ArrayList<>();
        // Uses the inherited loadAll, so a null base DAO yields an empty user list.
        List<RecommendUser> data = loadAll();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                list.add(data.get(i).user);
            }
        }
        return list;
    }
}
