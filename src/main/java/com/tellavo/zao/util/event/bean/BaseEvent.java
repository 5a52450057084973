package com.tellavo.zao.util.event.bean;

/**
 * App event of the clip lists (type and payload); see util.event.model.BaseEvent.
 */
public class BaseEvent extends com.tellavo.zao.util.event.model.BaseEvent {

    public BaseEvent(int type) {
        super(type);
    }

    public BaseEvent(int type, Object data) {
        super(type, data);
    }

    /** Same as getType(). */
    public int getEventType() {
        return type;
    }
}
