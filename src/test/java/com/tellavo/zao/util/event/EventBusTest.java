package com.tellavo.zao.util.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.util.event.model.BaseEvent;
import com.tellavo.zao.util.event.model.MessageEvent;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    public static class Subscriber {
        final List<Object> chat = new ArrayList<>();
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void onChat(com.tellavo.zao.util.event.data.MessageEvent event) {
            chat.add(event.getMessage());
        }

        @Subscribe
        public void onEvent(BaseEvent event) {
            codes.add(event.getCode());
        }
    }

    @Test
    public void deliversPostedEventsToRegisteredSubscriber() {
        Subscriber subscriber = new Subscriber();
        EventBusHelper.register(subscriber);
        EventBus.register(subscriber);
        MomMessage message = new MomMessage();
        EventBus.post(new MessageEvent(message, 1103));
        EventBus.post(new com.tellavo.zao.util.event.bean.BaseEvent(12, null));
        EventBusHelper.unregister(subscriber);
        EventBus.post(new BaseEvent(6));

        assertEquals(1, subscriber.chat.size());
        assertSame(message, subscriber.chat.get(0));
        assertEquals(List.of(1103, 12), subscriber.codes);
    }
}
