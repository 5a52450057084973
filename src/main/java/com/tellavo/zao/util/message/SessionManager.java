/*
 * Static facade over a lazily created session repository, kept in step with MessageManager.
 * Incoming messages update session rows through saveMessage, and takeSession also deletes the
 * stored messages for that session.
 */
package com.tellavo.zao.util.message;

import com.tellavo.zao.database.repository.SessionRepository;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.models.db.Session;

import java.util.List;

public class SessionManager {

  private static SessionRepository store;

  public static void reset() {
    store = null;
  }

  /**
   * Uses the same lazy-create and reset pattern as MessageManager, with a separate store.
   */
  private static SessionRepository getStore() {
    if (store == null) {
      store = new SessionRepository();
    }
    return store;
  }

  public static void saveMessage(String sessionId, MomMessage message) {
    getStore().updateSession(sessionId, message);
  }

  public static void saveSessions(List<Session> sessions) {
    getStore().saveAll(sessions, false);
  }

  public static int getUnreadCount(String sessionId) {
    // The returned count is whatever clearUnread yields, so reading it goes through the
    // repository's clearing call.
    return getStore().clearUnread(sessionId);
  }

  public static Session takeSession(String sessionId) {
    // The session is reset or deleted first, then its messages are removed through MessageManager,
    // and the value from resetOrDelete is returned.
    Session session = getStore().resetOrDelete(sessionId);
    MessageManager.delete(sessionId);
    return session;
  }

  public static List<Session> getSessions() {
    return getStore().findNewFriendUnread();
  }

  public static void saveUser(String sessionId, User user) {
    getStore().setSessionUser(sessionId, user);
  }
}
