/*
 * Keeps a Theme property in the database as JSON text. greenDAO's read and write callbacks forward
 * to deserialize and serialize, and each makes a fresh Gson.
 */
package com.tellavo.zao.db.converter;

import com.tellavo.zao.models.Theme;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.converter.PropertyConverter;

public class ThemeConverter implements PropertyConverter<Theme, String> {

    public Theme deserialize(String value) {
        return new Gson().fromJson(value, new TypeToken<Theme>() {
        }.getType());
    }

    public String serialize(Theme theme) {
        // A null theme is written as the JSON text "null", which deserialize turns back into null.
        return new Gson().toJson(theme);
    }

    @Override
    public Theme convertToEntityProperty(String databaseValue) {
        return deserialize(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(Theme entityProperty) {
        return serialize(entityProperty);
    }
}
