/*
 * Persists a VideoClip property as JSON text. greenDAO's two converter callbacks pass through to
 * serialize and deserialize, and each of those builds a new Gson instance.
 */
package com.tellavo.zao.db.converter;

import com.tellavo.zao.models.VideoClip;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.converter.PropertyConverter;

public class VideoClipConverter implements PropertyConverter<VideoClip, String> {

    public VideoClip deserialize(String value) {
        // The TypeToken gives Gson the target type. For a non-generic class like VideoClip, this
        // works the same as passing VideoClip.class.
        return new Gson().fromJson(value, new TypeToken<VideoClip>() {
        }.getType());
    }

    public String serialize(VideoClip videoClip) {
        return new Gson().toJson(videoClip);
    }

    @Override
    public VideoClip convertToEntityProperty(String databaseValue) {
        return deserialize(databaseValue);
    }

    @Override
    public String convertToDatabaseValue(VideoClip entityProperty) {
        return serialize(entityProperty);
    }
}
