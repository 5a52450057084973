/*
 * Gson model of a protected profile. Each SerializedName picks the JSON key, so a property can be
 * renamed freely, but editing an annotation changes which key is read. show_face_verified_notice
 * has no annotation, so it is read from the key spelled exactly like the property. theme alone
 * decides isVideo and isGif. For example, "gif" sets isGif, while "Gif" or null leaves both false.
 * A theme never matches both.
 */
package com.tellavo.zao.album.model

import com.tellavo.zao.models.FaceInfo
import com.google.gson.annotations.SerializedName

data class SafeModeProfile(
    @SerializedName("url")
    val profileUrl: String?,
    @SerializedName("cover")
    val cover: String?,
    @SerializedName("width")
    val profileWidth: Int,
    @SerializedName("height")
    val profileHeight: Int,
    @SerializedName("user")
    val shareUser: SafeModeProfileUser?,
    @SerializedName("content")
    val safeDesc: String?,
    @SerializedName("theme")
    val theme: String?,
    @SerializedName("protect_desc")
    val protectUrl: String?,
    @SerializedName("protect_but_verify_desc")
    val protectVerifyUrl: String?,
    @SerializedName("ownerid")
    val ownerId: String?,
    val show_face_verified_notice: Int,
    @SerializedName("faces")
    val faces: List<FaceInfo>?,
    @SerializedName("all_faces_are_local_verified")
    val all_faces_are_local_verified: Int
) {
    val isVideo: Boolean
        get() = theme == "video"


    val isGif: Boolean
            get() = theme == "gif"

    val isAllFacesLocalVerified: Boolean
        get() = all_faces_are_local_verified == 0

    /**
     * Lists every constructor field in declaration order. faces prints through FaceInfo's own
     * toString.
     */
    override fun toString(): String {
        return "SafeModeProfile(" +
                "profileUrl=$profileUrl, " +
                "cover=$cover, " +
                "profileWidth=$profileWidth, " +
                "profileHeight=$profileHeight, " +
                "shareUser=$shareUser, " +
                "safeDesc=$safeDesc, " +
                "theme=$theme, " +
                "protectUrl=$protectUrl, " +
                "protectVerifyUrl=$protectVerifyUrl, " +
                "ownerId=$ownerId, " +
                "show_face_verified_notice=$show_face_verified_notice, " +
                "faces=$faces, " +
                "all_faces_are_local_verified=$all_faces_are_local_verified" +
                ")"
    }

}
