/*
 * Holds three integer counts that Gson reads from the keys zao_me_count, my_zao_count and
 * together, each with a plain getter and setter. A key missing from the JSON leaves its count at
 * zero, the int default.
 */
package com.tellavo.zao.models.friend;

import com.tellavo.zao.models.IModel;
import com.google.gson.annotations.SerializedName;

public class InteractionModel implements IModel {
    @SerializedName("zao_me_count")
    private int zao_me_count;
    @SerializedName("my_zao_count")
    private int my_zao_count;
    @SerializedName("together")
    private int together;

    public int getZao_me_count() {
        return zao_me_count;
    }

    public void setZao_me_count(int zao_me_count) {
        this.zao_me_count = zao_me_count;
    }

    public int getMy_zao_count() {
        return my_zao_count;
    }

    public void setMy_zao_count(int my_zao_count) {
        this.my_zao_count = my_zao_count;
    }

    public int getTogether() {
        return together;
    }

    public void setTogether(int together) {
        this.together = together;
    }
}
