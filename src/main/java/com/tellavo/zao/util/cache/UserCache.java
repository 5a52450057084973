package com.tellavo.zao.util.cache;

import com.tellavo.message.MessageKeys;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.util.message.SessionManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The friends last loaded from the server, by user id. refresh() writes each one into the stored
 * session with that user, so session rows show the current name and avatar.
 */
public final class UserCache {
    private static final Map<String, User> USERS = new LinkedHashMap<>();

    private UserCache() {
    }

    public static synchronized void cacheUsers(List<User> users) {
        if (users == null) {
            return;
        }
        USERS.clear();
        for (User user : users) {
            if (user != null && user.getUserId() != null) {
                USERS.put(user.getUserId(), user);
            }
        }
    }

    public static void refresh() {
        List<User> users;
        synchronized (UserCache.class) {
            users = new ArrayList<>(USERS.values());
        }
        for (User user : users) {
            SessionManager.saveUser(MessageKeys.toMsgKey(user.getUserId()), user);
        }
    }
}
