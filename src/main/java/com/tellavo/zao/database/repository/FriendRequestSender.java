/*
 * Stores seen friend requests as WaitingUser rows whose key is MessageKeys.toMsgKey of the user
 * id, and reads them back either as keys or as the users they hold. saveUsers and sendToServer
 * both write through saveAll, and remove deletes one row by that same key.
 */
package com.tellavo.zao.database.repository;

import com.tellavo.message.MessageKeys;
import com.tellavo.zao.db.DatabaseManager;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.WaitingUser;
import com.tellavo.zao.models.db.WaitingUserDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend requests the user has seen, kept in waiting_user by session key ("<userid>_msg").
 * A request not stored here counts as new in FriendBadge.
 */
public class FriendRequestSender extends DaoRepository<WaitingUser, WaitingUserDao> {

    @Override
    public WaitingUserDao getDao() {
        return DatabaseManager.getDaoSession().getWaitingUserDao();
    }

    /**
     * One key per stored row, in loadAll order; the list is empty when nothing is stored.
     */
    public List<String> queryUserKeys() {
        List<String> keys = new ArrayList<>();
        for (WaitingUser waitingUser : loadAll()) {
            keys.add(waitingUser.getSession_id());
        }
        return keys;
    }

    public List<User> queryAllUsers() {
        List<User> users = new ArrayList<>();
        for (WaitingUser waitingUser : loadAll()) {
            users.add(waitingUser.getUser());
        }
        return users;
    }

    public void saveUsers(List<User> users) {
        List<WaitingUser> list = new ArrayList<>();
        for (User user : users) {
            // The key comes from the user id, so saving the same user again targets the same key.
            list.add(new WaitingUser(MessageKeys.toMsgKey(user.getUserId()), user));
        }
        saveAll(list, false);
    }

    /** Marks the shown requests as seen. */
    public void sendToServer(List<User> users) {
        saveUsers(users);
    }

    public void remove(String sessionKey) {
        // Does nothing when the repository has no dao.
        if (dao != null) {
            dao.deleteByKey(sessionKey);
        }
    }
}
