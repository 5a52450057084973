package com.tellavo.zao.util.event;

/**
 * Posts events on the app's event bus ({@link EventBus}).
 */
public class EventDispatcher {

    public static void post(Object event) {
        EventBus.post(event);
    }
}
