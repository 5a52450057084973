/*
 * Keeps two process-wide counters for the friends badge: pendingRequestCount, loaded from the
 * total unread value, and unreadCount, stored in the session row keyed "new_friend_unread".
 * refreshCounts reloads both from SessionRepository through Scheduler instead of on the calling
 * thread. syncFriendRequests recomputes unreadCount from users not yet stored locally, and
 * clearUnread resets it both in storage and in memory. Changes made by refreshCounts and the two
 * pending-count methods post BaseEvent(6) so listeners can re-read the getters;
 * syncFriendRequests, setUnreadCount and clearUnread post nothing.
 */
package com.tellavo.zao.util.friend;

import com.tellavo.message.MessageKeys;
import com.tellavo.zao.database.repository.FriendRequestSender;
import com.tellavo.zao.database.repository.SessionRepository;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.Session;
import com.tellavo.zao.util.event.EventBus;
import com.tellavo.zao.util.event.model.BaseEvent;
import com.mm.util.thread.Scheduler;

import java.util.ArrayList;
import java.util.List;

public class FriendBadge {

    private static int unreadCount;//未读新好友数量
    private static int pendingRequestCount;

    public static int getUnreadCount() {
        return unreadCount;
    }

    public static void setUnreadCount(int unreadCount) {
        FriendBadge.unreadCount = unreadCount;
    }

    public static int getPendingRequestCount(){
        return pendingRequestCount;
    }

    //读取新朋友请求未读条数
    public static void refreshCounts() {
        Scheduler.execute(1, new Runnable() {
            @Override
            public void run() {
                pendingRequestCount = new SessionRepository().getTotalUnread();
                unreadCount = new SessionRepository().getUnreadCount("new_friend_unread");
                EventBus.post(new BaseEvent(6));
            }
        });
    }

    /**
     * The value is applied as given with no bounds, so decreasing past zero leaves a negative
     * count.
     */
    public static void decreasePendingCount(int value){
        pendingRequestCount -= value;
        EventBus.post(new BaseEvent(6));
    }

    public static void increasePendingCount(int value){
        pendingRequestCount += value;
        EventBus.post(new BaseEvent(6));
    }

    public static void syncFriendRequests(List<User> data) {
        if(data == null || data.size() ==0){
            return;
        }
        List<String> users = new ArrayList<>();
        for (int j = 0; j < data.size(); j++) {
            users.add(MessageKeys.toMsgKey(data.get(j).getUserId()));
        }
        // Queried before saving, so on the first sync, with an empty store, every incoming user
        // counts as new; later syncs do not save the incoming list here.
        List<String> locals = new FriendRequestSender().queryUserKeys();
        if (locals.size() == 0) {
            new FriendRequestSender().saveUsers(data);
        }
        // Leaves only keys absent from the local store; e.g. five users with three already stored
        // leaves two, which becomes unreadCount. With none left, both the stored count and
        // unreadCount stay unchanged.
        users.removeAll(locals);
        if (users.size() == 0) {
            return;
        }
        unreadCount = users.size();
        Session r = new Session();
        r.setSession_id("new_friend_unread");
        r.unreadCount = getUnreadCount();
        new SessionRepository().save(r);
    }

    public static void clearUnread() {
        new SessionRepository().clearUnread("new_friend_unread");
        setUnreadCount(0);
    }
}
