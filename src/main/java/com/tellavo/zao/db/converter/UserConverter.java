/*
 * Saves a User property as a JSON string column. The greenDAO converter methods call serialize and
 * deserialize, which build a new Gson each time.
 */
package com.tellavo.zao.db.converter;

import com.tellavo.zao.models.account.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.converter.PropertyConverter;

public class UserConverter implements PropertyConverter<User, String> {

    public User deserialize(String value) {
        // The field names in the stored JSON must match User's fields, or those fields read back
        // as defaults.
        return new Gson().fromJson(value, new TypeToken<User>() {
        }.getType());
    }

    public String serialize(User user) {
        return new Gson().toJson(user);
    }

    @Override
    public User convertToEntityProperty(String databaseValue) {
        return deserialize(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(User entityProperty) {
        return serialize(entityProperty);
    }
}
