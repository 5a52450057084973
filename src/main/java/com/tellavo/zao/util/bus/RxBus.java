package com.tellavo.zao.util.bus;

import com.tellavo.zao.util.event.EventBus;

/**
 * Posts events to the app's event bus, where the screens subscribe.
 */
public class RxBus {

    public static void post(Object event) {
        EventBus.post(event);
    }
}
