/*
 * Holds one official account for both Gson and OfficialAccountDao. Gson fills the public fields
 * from the account list JSON by their serialized names. The DAO writes the same five fields
 * through the getters and reads them back through the setters. userid serves as the table's
 * primary key, so it must be set before the row is stored.
 */
package com.tellavo.zao.models.db;

import com.google.gson.annotations.SerializedName;

/**
 * Entity for table "official_account": an official (system) account, keyed by user id; parsed
 * by Gson from the official account list.
 */
public class OfficialAccount {

    @SerializedName("userid")
    public String userid;
    @SerializedName("name")
    public String name;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("sex")
    public String sex;
    /**
     * A primitive int, so a JSON object without "age" leaves it 0, and it is stored in a NOT NULL
     * column.
     */
    @SerializedName("age")
    public int age;

    public OfficialAccount() {
    }

    /**
     * Copies the values in as given, with no checks; a null userid cannot be inserted because the
     * userid column is NOT NULL.
     */
    public OfficialAccount(String userid, String name, String avatar, String sex, int age) {
        this.userid = userid;
        this.name = name;
        this.avatar = avatar;
        this.sex = sex;
        this.age = age;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
