package com.tellavo.zao.util.event.model;

/**
 * The account changed (type 4: signed in); see util.event.bean.AccountEvent.
 */
public class AccountEvent extends com.tellavo.zao.util.event.bean.AccountEvent {

    public AccountEvent(int type) {
        super(type);
    }
}
