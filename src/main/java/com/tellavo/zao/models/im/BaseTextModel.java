package com.tellavo.zao.models.im;

import com.google.gson.annotations.SerializedName;

/**
 * JSON data of a text-like chat message: its text.
 */
public class BaseTextModel {

    @SerializedName("text")
    private String text;

    public String getText() {
        return text;
    }
}
