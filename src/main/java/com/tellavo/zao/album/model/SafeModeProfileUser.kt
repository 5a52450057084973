/*
 * Gson model of the user attached to a profile. It maps the JSON keys name, avatar and userid to
 * nullable properties, and toString prints all three.
 */
package com.tellavo.zao.album.model

import com.google.gson.annotations.SerializedName

data class SafeModeProfileUser(
    @SerializedName("name")
    val userName: String?,
    @SerializedName("avatar")
    val userAvatar: String?,
    @SerializedName("userid")
    val userId: String?
) {
    override fun toString(): String {
        return "SafeModeProfileUser(" +
                "userName=$userName, " +
                "userAvatar=$userAvatar, " +
                "userId=$userId" +
                ")"
    }
}
