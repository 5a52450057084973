package com.tellavo.zao.database.repository;

import android.text.TextUtils;

import com.tellavo.zao.account.AccountManager;
import com.tellavo.zao.im.MessageTextFormatter;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.models.db.OfficialAccount;
import com.tellavo.zao.models.db.Session;
import com.tellavo.zao.models.db.SessionDao;
import com.tellavo.zao.db.DatabaseManager;
import com.tellavo.zao.ui.fragment.UserChatFragment;
import com.tellavo.zao.util.CollectionUtils;
import com.tellavo.zao.util.friend.FriendBadge;
import com.mm.util.StringUtils2;

import org.greenrobot.greendao.AbstractDao;

import java.util.Iterator;
import java.util.List;

public class SessionRepository extends DaoRepository {

    @Override
    public AbstractDao getDao() {
        return getSessionDao();
    }

    public SessionDao getSessionDao() {
        return DatabaseManager.getDaoSession().getSessionDao();
    }

    /**
     * lastMsg must be non-null and a user must be logged in. A missing session is created with
     * status 100 and inserted first, so the update at the end has a row to write.
     */
    public void updateSession(String sessionId, MomMessage lastMsg) {
        SessionDao dao = getSessionDao();

        Session session = dao.queryBuilder()
                .where(SessionDao.Properties.Session_id.eq(sessionId))
                .limit(1)
                .build()
                .unique();
        if (session == null) {
            session = new Session();
            session.setSession_id(sessionId);
            session.setStatus(100);
            //新建会话，用公众号信息补全对方的用户资料
            String currentUserId = AccountManager.getInstance().getCurrentUser().getUserId();
            // The other party is whichever side is not the current user. For example, from=A
            // (current) and to=B gives B.
            String toOrFromUserId = TextUtils.equals(lastMsg.getFrom(), currentUserId) ? lastMsg.getTo() : lastMsg.getFrom();
            User user = new User(toOrFromUserId);
            // Profile fields are copied only when the other party is an official account;
            // otherwise the user carries just an id.
            OfficialAccount oa = OfficialAccountRepository.getInstance().findByUserId(toOrFromUserId);
            if (null != oa) {
                user.setName(oa.getName());
                user.setAvatar(oa.getAvatar());
                user.setSex(oa.getSex());
                user.setAge(oa.getAge());
            }
            session.setUser(user);
            dao.insertOrReplace(session);
        }
        // Only messages from others, of a known category, count as unread, and only while this
        // session's chat is not the one open.
        if (!TextUtils.equals(lastMsg.getFrom(), AccountManager.getInstance().getUserId())
                && MessageTextFormatter.isKnownCategory(lastMsg.getType())
                && !(TextUtils.equals(UserChatFragment.currentUserId, sessionId))) {
            MomMessage lastMsgInSession = session.lastMsg;
            // A type 1104 message adds to the count only if the stored last message is not also
            // 1104, so a run of them counts once.
            if (lastMsg.getType() != 1104 ||
                    (lastMsgInSession == null || lastMsgInSession.getType() != 1104)) {
                session.unreadCount++;
                FriendBadge.increasePendingCount(1);
            }
        }
        // A 1104 message sent by the current user leaves the preview and time unchanged. For type
        // 1104, getFrom() must be non-null.
        if (lastMsg.getType() != 1104 || !lastMsg.getFrom().equals(AccountManager.getInstance().getUserId())) {
            session.lastMsgText = MessageTextFormatter.getDisplayText(lastMsg);
            session.lastMsg = lastMsg;
            session.lastMsgTime = System.currentTimeMillis();
        }
        dao.update(session);
    }

    public int getUnreadCount(String sessionId) {
        SessionDao dao = getSessionDao();
        Session session = dao.queryBuilder()
                .where(SessionDao.Properties.Session_id.eq(sessionId))
                .limit(1)
                .build()
                .unique();
        // Returns 0 when the session does not exist.
        return session != null ? session.unreadCount : 0;
    }

    public int clearUnread(String sessionId) {
        int unreadCount = 0;
        SessionDao dao = getSessionDao();
        Session session = dao.queryBuilder()
                .where(SessionDao.Properties.Session_id.eq(sessionId))
                .limit(1)
                .build()
                .unique();
        // Returns the count held before clearing, or 0 when the session does not exist.
        if (session != null) {
            unreadCount = session.unreadCount;
            session.unreadCount = 0;
            dao.update(session);
        }
        return unreadCount;
    }

    public User findUser(String sessionId) {
        if (StringUtils2.isEmpty(sessionId)) {
            return null;
        }
        Session session = null;
        // Rows are looked up with a "_msg" suffix, so "abc" matches "abc_msg". Returns null for an
        // empty id or when nothing matches.
        List<Session> dataSet = getSessionDao().queryBuilder()
                .where(SessionDao.Properties.Session_id.eq(sessionId + "_msg"))
                .build().list();
        if (CollectionUtils.isEmpty(dataSet)) {
            return null;
        }
        session = dataSet.get(0);
        return session.user;
    }

    public void markHidden(String sessionId) {
        Session session = getSessionDao().queryBuilder()
                .where(SessionDao.Properties.Session_id.eq(sessionId))
                .limit(1)
                .build().unique();
        if (session == null) {
            return;
        }
        // Status 101 is not 100, so a later resetOrDelete deletes this session instead of
        // resetting it.
        session.setStatus(101);
        getSessionDao().update(session);
    }

    public List<Session> findNewFriendSessions() {
        List<Session> list = ((SessionDao) dao).queryBuilder()
                .where(SessionDao.Properties.Status.notEq(102),
                        SessionDao.Properties.Session_id.notEq("new_friend_unread"))
                .orderDesc(SessionDao.Properties.LastMsgTime)
                .build().list();

        // 去掉没有用户、资料不全或属于公众号的会话
        Iterator<Session> iterator = list.iterator();
        // Keeps only sessions whose user has both an id and a name and is not an official account.
        // Each session with a user costs one official-account query.
        while (iterator.hasNext()) {
            Session ss = iterator.next();
            if (ss.user == null) {
                iterator.remove();
                continue;
            }
            OfficialAccount oa = OfficialAccountRepository.getInstance().findByUserId(ss.user.getUserId());
            if (!TextUtils.isEmpty(ss.user.getUserId()) && !TextUtils.isEmpty(ss.user.getName()) && oa == null) {
                continue;
            }
            iterator.remove();
        }

        return list;
    }

    public void deleteSession(String sessionId) {
        Session session = getSessionDao().queryBuilder()
                .where(SessionDao.Properties.Session_id.eq(sessionId))
                .limit(1)
                .build().unique();
        if (session == null) {
            return;
        }
        getSessionDao().delete(session);
    }

    /**
     * Sums unread counts over every session row; the result is 0 when there are none.
     */
    public int getTotalUnread() {
        List<Session> list = getSessionDao().queryBuilder().list();
        int sum = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                sum += list.get(i).getUnreadCount();
            }
        }
        return sum;
    }

    public Session resetOrDelete(String sessionId) {
        Session session = getSessionDao().queryBuilder()
                .where(SessionDao.Properties.Session_id.eq(sessionId))
                .limit(1)
                .build().unique();
        // For status 100 the session is reset and written back. Any other status is deleted and
        // null is returned, as when no session exists.
        if (session != null) {
            if (session.getStatus() == 100) {
                session.setUnreadCount(0);
                session.setLastMsg(null);
                session.setLastMsgTime(System.currentTimeMillis());
                session.setLastMsgText("");
                getSessionDao().update(session);
            } else {
                getSessionDao().delete(session);
                session = null;
            }
        }
        return session;
    }

    public List<Session> findNewFriendUnread() {
        return getSessionDao().queryBuilder()
                .where(SessionDao.Properties.Session_id.notEq("new_friend_unread"))
                .build().list();
    }

    public void setSessionUser(String sessionId, User user) {
        // No-op for an empty id, a null user or an unknown session.
        if (TextUtils.isEmpty(sessionId) || user == null) {
            return;
        }
        Session session = getSessionDao().queryBuilder()
                .where(SessionDao.Properties.Session_id.eq(sessionId))
                .limit(1)
                .build().unique();
        if (session == null) {
            return;
        }
        session.user = user;
        getSessionDao().update(session);
    }
}
