/*
 * Holds one clip category in three forms. Gson fills it from the category list through the
 * annotated keys, CategoryDao writes it to and reads it from the "category" table, and the
 * Parcelable methods carry it between screens. The fields are public because CategoryDao reads and
 * writes them directly rather than through the getters. The JSON key is_hot maps to isHot, and the
 * column of the same name stores it as 0 or 1.
 */
package com.tellavo.zao.models.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Entity for table "category": a clip category of the video tab, parsed by Gson from the
 * category list and stored so the tab can show it before the list is downloaded again.
 */
public class Category implements Parcelable {

    @SerializedName("categoryid")
    public String categoryid;
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public String type;
    @SerializedName("color")
    public String color;
    @SerializedName("is_hot")
    public boolean isHot;

    /**
     * CategoryDao.readEntity creates the entity through this constructor and then fills every
     * field from the cursor.
     */
    public Category() {
    }

    /**
     * Takes the fields in column order, so categoryid, the primary key, comes first.
     */
    public Category(String categoryid, String name, String type, String color, boolean isHot) {
        this.categoryid = categoryid;
        this.name = name;
        this.type = type;
        this.color = color;
        this.isHot = isHot;
    }

    /**
     * Mirrors writeToParcel: four strings, then isHot as a byte, where nonzero reads as true.
     */
    protected Category(Parcel in) {
        categoryid = in.readString();
        name = in.readString();
        type = in.readString();
        color = in.readString();
        isHot = in.readByte() != 0;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean getIsHot() {
        return isHot;
    }

    public void setIsHot(boolean isHot) {
        this.isHot = isHot;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoryid);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(color);
        dest.writeByte((byte) (isHot ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
