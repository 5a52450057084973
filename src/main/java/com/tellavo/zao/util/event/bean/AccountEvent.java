package com.tellavo.zao.util.event.bean;

import com.tellavo.zao.util.event.model.BaseEvent;

/**
 * The account changed (type 4: signed in).
 */
public class AccountEvent extends BaseEvent {

    public AccountEvent(int type) {
        super(type);
    }
}
