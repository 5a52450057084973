/*
 * Gson model for a category listing: a main list of categories plus titled sublists, whose title
 * also accepts the alternate key "tittle".
 */
package com.tellavo.zao.models;

import com.tellavo.zao.models.db.Category;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllCategoryList {

    @SerializedName("main")
    public List<Category> mainList;
    @SerializedName("others")
    public List<CategorySubList> otherList;

    public class CategorySubList {
        @SerializedName(value = "title", alternate = "tittle") public String title;
        @SerializedName("list") public List<Category> list;
    }
}
