/*
 * Builds a ClipTheme from JSON by reading the integer theme key and parsing the nested source
 * object into one of five payload types, chosen by that value. Every branch except 105 also copies
 * an optional logmap string from source onto the result. An unrecognised theme yields null.
 */
package com.tellavo.zao.models.gson;

import com.tellavo.zao.models.ClipTheme;
import com.tellavo.zao.models.Theme;
import com.tellavo.zao.models.VideoClip;
import com.tellavo.zao.video.bean.VideoClipActivityInfo;
import com.tellavo.zao.video.bean.VideoTitle;
import com.tellavo.zao.video.bean.RecommendInfo;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ClipThemeParser implements JsonDeserializer<ClipTheme> {

    @Override
    public ClipTheme deserialize(JsonElement json, Type typeOfT,
                                 JsonDeserializationContext context) throws JsonParseException {
        ClipTheme clipTheme;
        JsonObject jsonObject = json.getAsJsonObject();
        // A missing theme key makes get return null, so getAsInt throws a NullPointerException.
        // The same happens with source in each branch below.
        int theme = jsonObject.get("theme").getAsInt();
        // A fresh Gson parses the nested payloads, so adapters registered on the calling Gson,
        // reachable through context, are not applied to them.
        Gson gson = new Gson();
        JsonObject jsonSource;
        JsonElement jsonLogmap;
        clipTheme = new ClipTheme();
        clipTheme.setType(theme);
        switch (theme) {
            case 100:
            case 103:
                jsonSource = jsonObject.get("source").getAsJsonObject();
                jsonLogmap = jsonSource.get("logmap");
                if (jsonLogmap != null) {
                    clipTheme.setLogMap(jsonLogmap.getAsString());
                }
                VideoClip clip = gson.fromJson(jsonSource, VideoClip.class);
                // Themes 100 and 103 share the VideoClip shape, and themeType records which one it
                // was. For example, theme 103 gives clip.themeType 103.
                if (theme == 100) {
                    clip.themeType = 100;
                } else {
                    clip.themeType = 103;
                }

                clipTheme.setClip(clip);
                break;
            case 101:
                jsonSource = jsonObject.get("source").getAsJsonObject();
                jsonLogmap = jsonSource.get("logmap");
                if (jsonLogmap != null) {
                    clipTheme.setLogMap(jsonLogmap.getAsString());
                }
                clipTheme.setTheme(gson.fromJson(jsonSource, Theme.class));
                break;
            case 102:
                jsonSource = jsonObject.get("source").getAsJsonObject();
                jsonLogmap = jsonSource.get("logmap");
                if (jsonLogmap != null) {
                    clipTheme.setLogMap(jsonLogmap.getAsString());
                }
                clipTheme.setActivityInfo(gson.fromJson(jsonSource, VideoClipActivityInfo.class));
                break;
            case 104:
                jsonSource = jsonObject.get("source").getAsJsonObject();
                jsonLogmap = jsonSource.get("logmap");
                if (jsonLogmap != null) {
                    clipTheme.setLogMap(jsonLogmap.getAsString());
                }
                clipTheme.setRecommendInfo(gson.fromJson(jsonSource, RecommendInfo.class));
                break;
            case 105:
                // This branch reads source directly and never calls setLogMap.
                clipTheme.setClipTitle(gson.fromJson(jsonObject.get("source").getAsJsonObject(), VideoTitle.class));
                break;
            default:
                // Any other value, such as 106, discards the object built so far, including its
                // type, and the method returns null.
                clipTheme = null;
                break;
        }
        return clipTheme;
    }
}
