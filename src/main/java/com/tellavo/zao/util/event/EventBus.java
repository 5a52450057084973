package com.tellavo.zao.util.event;

/**
 * The app's event bus: static calls on greenrobot's default EventBus. Events are the BaseEvent
 * family in util.event.model (type + data); subscribers use greenrobot's @Subscribe.
 */
public class EventBus {

    public static org.greenrobot.eventbus.EventBus getDefault() {
        return org.greenrobot.eventbus.EventBus.getDefault();
    }

    public static void post(Object event) {
        getDefault().post(event);
    }

    /** Registering an already registered subscriber does nothing. */
    public static void register(Object subscriber) {
        if (!getDefault().isRegistered(subscriber)) {
            getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (getDefault().isRegistered(subscriber)) {
            getDefault().unregister(subscriber);
        }
    }
}
