package com.tellavo.zao.db.converter;

import com.tellavo.zao.models.Theme;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Converts Theme to and from JSON with Gson. Null or empty input deserializes to null.
 */
public class ThemeConverter {

    public Theme deserialize(String value) {
        return new Gson().fromJson(value, new TypeToken<Theme>() {
        }.getType());
    }

    public String serialize(Theme theme) {
        return new Gson().toJson(theme);
    }
}
