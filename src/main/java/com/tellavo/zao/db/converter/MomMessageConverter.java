/*
 * Stores a MomMessage property as a JSON string column. greenDAO calls the two PropertyConverter
 * methods, which hand off to serialize and deserialize, and each of those builds its own Gson
 * instance.
 */
package com.tellavo.zao.db.converter;

import com.tellavo.zao.models.db.MomMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.converter.PropertyConverter;

public class MomMessageConverter implements PropertyConverter<MomMessage, String> {

    public MomMessage deserialize(String json) {
        // A null database value makes Gson return null, so an empty column reads back as a null
        // message.
        return new Gson().fromJson(json, new TypeToken<MomMessage>() {
        }.getType());
    }

    public String serialize(MomMessage message) {
        return new Gson().toJson(message);
    }

    @Override
    public MomMessage convertToEntityProperty(String databaseValue) {
        return deserialize(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(MomMessage entityProperty) {
        return serialize(entityProperty);
    }
}
