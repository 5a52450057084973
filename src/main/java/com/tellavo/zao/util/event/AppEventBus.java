package com.tellavo.zao.util.event;

/**
 * Posts events on the app's event bus ({@link EventBus}).
 */
public class AppEventBus {

    public static void post(Object event) {
        EventBus.post(event);
    }
}
