/*
 * Gson model that pairs a GifPackage, read from the package key, with the list of Gif entries
 * under lists.
 */
package com.tellavo.zao.models;

import com.tellavo.zao.models.db.Gif;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserGifPackage implements IModel {

    @SerializedName("package")
    public GifPackage gifPackage;

    @SerializedName("lists")
    public List<Gif> gitList;

}
