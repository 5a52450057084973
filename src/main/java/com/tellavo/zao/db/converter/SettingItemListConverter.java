/*
 * Stores a list of SettingItem.SubItem as one JSON text column. greenDAO's converter callbacks
 * delegate to serialize and deserialize, and each call creates a new Gson.
 */
package com.tellavo.zao.db.converter;

import com.tellavo.zao.models.setting.SettingItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.List;

public class SettingItemListConverter implements PropertyConverter<List<SettingItem.SubItem>, String> {

    public List<SettingItem.SubItem> deserialize(String value) {
        // The anonymous TypeToken keeps the generic element type, so Gson builds SubItem objects.
        // A raw List type would give generic maps instead.
        return new Gson().fromJson(value, new TypeToken<List<SettingItem.SubItem>>() {
        }.getType());
    }

    public String serialize(List<SettingItem.SubItem> list) {
        return new Gson().toJson(list);
    }

    @Override
    public List<SettingItem.SubItem> convertToEntityProperty(String databaseValue) {
        return deserialize(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(List<SettingItem.SubItem> entityProperty) {
        return serialize(entityProperty);
    }
}
