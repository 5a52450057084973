package com.tellavo.zao.util.event.model;

import com.tellavo.zao.models.account.PersonalData;

/**
 * Type 5: the personal data (name, avatar) was loaded or changed.
 */
public class EventMessage extends BaseEvent {

    public EventMessage(int type, Object data) {
        super(type, data);
    }

    public PersonalData getPersonalData() {
        return (PersonalData) data;
    }
}
