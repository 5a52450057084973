/*
 * User record that is parsed by Gson and also written by Java serialization; it implements
 * AccountUser through its id, name and avatar getters. Server fields such as bind and
 * can_add_by_code feed the helpers bindPhone and canAddFriendByCode. relation is never read from
 * JSON: it is set locally through setRelation and checked by isFriend and hasApplyedFriend.
 */
package com.tellavo.zao.models.account;

import com.tellavo.zao.account.AccountUser;
import com.tellavo.zao.models.IModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class User implements AccountUser, IModel, Serializable {

    public static final String SMALL_SECRETARY_ID = "100000";
    public static final String SMALL_SECRETARY_NAME = "ZAO";
    /**
     * These are the values that isFriend and hasApplyedFriend compare with relation. RELATION_NONE
     * matches the default 0.
     */
    public static final int RELATION_NONE = 0;
    public static final int RELATION_FRIEND = 1;
    public static final int RELATION_APPLYED = 2;
    /**
     * Gson fills userId from the userid key, or from guestid when the JSON uses that key instead.
     */
    @SerializedName(alternate = {"guestid"}, value = "userid")
    private String userId;

    @SerializedName("name")
    private String name;

    @SerializedName("sex")
    private String sex;

    @SerializedName("age")
    private int age;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("desc")
    private String desc;

    @SerializedName("time")
    private long time;

    @SerializedName("status")
    private int status;

    @SerializedName("remarkname")
    private String remarkname;

    @SerializedName("add_status")
    private int add_status;

    @SerializedName("bind")
    private AccountBind bind;

    /**
     * This value survives a missing can_add_by_code because Gson builds User through the public
     * no-arg constructor, which runs this initializer.
     */
    @SerializedName("can_add_by_code")
    private int canAddByCode = 1;  // 默认可以加好友

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRemarkname() {
        return remarkname;
    }

    public void setRemarkname(String remarkname) {
        this.remarkname = remarkname;
    }

    public void setAddStatus(int add_status) {
        this.add_status = add_status;
    }

    public int getAddStatus() {
        return add_status;
    }

    @SerializedName("feature_info")
    private FeatureInfo featureInfo;

    @Retention(RetentionPolicy.SOURCE)
    @interface Relation {
    }

    /**
     * transient keeps relation out of Java serialization and, by Gson's default, out of JSON
     * parsing. A parsed or deserialized User therefore starts at 0, RELATION_NONE, until
     * setRelation is called.
     */
    private transient int relation;

    public User() {
    }

    public User(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * False when bind is absent. Otherwise the answer comes from AccountBind.isPhoneBind.
     */
    public boolean bindPhone() {
        return bind != null && bind.isPhoneBind();
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    public String getDesc() {
        return desc;
    }

    public boolean hasApplyedFriend() {
        return relation == RELATION_APPLYED;
    }

    public boolean isFriend() {
        return relation == RELATION_FRIEND;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public FeatureInfo getFeatureInfo(){
        return featureInfo;
    }

    public void setFeatureInfo(FeatureInfo featureInfo) {
        this.featureInfo = featureInfo;
    }

    // 当前加好友的权限
    public Boolean canAddFriendByCode() {
        // Returns a boxed Boolean, but it is never null: true only when canAddByCode equals 1.
        return canAddByCode == 1;
    }

    @Override
    public String toString() {
        // Leaves out featureInfo and canAddByCode, so text built from it does not show those
        // fields.
        return "User{" +
                "userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", age=" + age +
                ", avatar='" + avatar + '\'' +
                ", desc='" + desc + '\'' +
                ", time=" + time +
                ", status=" + status +
                ", remarkname='" + remarkname + '\'' +
                ", add_status=" + add_status +
                ", bind=" + bind +
                ", relation=" + relation +
                '}';
    }
}
