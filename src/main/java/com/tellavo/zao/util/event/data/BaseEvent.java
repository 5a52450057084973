package com.tellavo.zao.util.event.data;

/**
 * App event posted by the settings rows (type 1: clear the cache); a settings event, so the
 * settings screen (subscribed to util.event.base.BaseEvent) receives it.
 */
public class BaseEvent extends com.tellavo.zao.util.event.base.BaseEvent {

    public BaseEvent(int type, Object data) {
        super(type, data);
    }
}
