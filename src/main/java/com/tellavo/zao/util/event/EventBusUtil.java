package com.tellavo.zao.util.event;

/**
 * Registers subscribers on the app's event bus ({@link EventBus}).
 */
public class EventBusUtil {

    public static void register(Object subscriber) {
        EventBus.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.post(event);
    }
}
