package com.tellavo.zao.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.tellavo.zao.database.repository.MomMessageRepository;
import com.tellavo.zao.database.repository.SessionRepository;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.models.db.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @After
    public void tearDown() {
        DatabaseManager.clear();
    }

    @Test
    public void storesAndReadsBackSessionAndMessages() {
        DatabaseManager.init(RuntimeEnvironment.getApplication(), "u1");

        MomMessage older = new MomMessage();
        older.setId("m1");
        older.setSession_id("u2_msg");
        older.setFrom("u2");
        older.setData("hello");
        older.setTime(1000);
        MomMessage newer = new MomMessage();
        newer.setId("m2");
        newer.setSession_id("u2_msg");
        newer.setFrom("u1");
        newer.setData("hi");
        newer.setTime(2000);
        MomMessageRepository messages = new MomMessageRepository();
        messages.save(older);
        messages.save(newer);

        Session session = new Session();
        session.setSession_id("u2_msg");
        session.setStatus(100);
        session.user = new User("u2");
        session.lastMsg = newer;
        session.unreadCount = 3;
        SessionRepository sessions = new SessionRepository();
        sessions.save(session);
        DatabaseManager.getDaoSession().clear();

        assertEquals("hi", messages.findLatestBySession("u2_msg").getData());
        assertEquals(2, messages.findBySessionId("u2_msg").size());
        assertEquals("u2", sessions.findUser("u2").getUserId());
        assertEquals(3, sessions.clearUnread("u2_msg"));
        assertEquals(0, sessions.getUnreadCount("u2_msg"));
        assertEquals("hi", sessions.getSessionDao().load("u2_msg").lastMsg.getData());

        messages.deleteBySession("u2_msg");
        assertNull(messages.findLatestBySession("u2_msg"));
    }
}
