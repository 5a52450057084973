package com.tellavo.zao.util.event.base;

/**
 * App event of the settings and payment screens; see util.event.model.BaseEvent.
 */
public class BaseEvent extends com.tellavo.zao.util.event.model.BaseEvent {

    public BaseEvent() {
    }

    public BaseEvent(int type, Object data) {
        super(type, data);
    }
}
