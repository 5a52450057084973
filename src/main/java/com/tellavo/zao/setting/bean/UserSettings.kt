package com.tellavo.zao.setting.bean

import com.google.gson.annotations.SerializedName

/**
 * The user's privacy settings: recommendFriend 1 lets the user be recommended to others.
 */
class UserSettings {
    @SerializedName("recommend_friend")
    var recommendFriend: Int = 0
}
