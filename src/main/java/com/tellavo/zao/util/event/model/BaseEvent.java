package com.tellavo.zao.util.event.model;

/**
 * An app event: a type code and an optional payload. The other event classes of util.event
 * extend it, so a subscriber of BaseEvent receives them all.
 */
public class BaseEvent {

    public int type;
    public Object data;

    public BaseEvent() {
    }

    public BaseEvent(int type) {
        this.type = type;
    }

    public BaseEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    /** Same as {@link #getType()}. */
    public int getCode() {
        return type;
    }

    public Object getData() {
        return data;
    }

    /** Same as {@link #getData()}. */
    public Object getPayload() {
        return data;
    }
}
