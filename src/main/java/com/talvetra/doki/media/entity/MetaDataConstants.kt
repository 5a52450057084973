/*
 * Holds string constants naming makeup render effect types, such as lipstick, pupil and blush,
 * plus the face landmark type.
 */
package com.talvetra.doki.media.entity

object MetaDataConstants {
    //渲染相关参数
    val TYPE_BLEND = "Blend"
    val TYPE_LIP_STICK = "LipStick"                 //嘴唇唇釉
    val TYPE_EYES_AREA_BLEND = "EyesAreaBlend"      //眼皮
    val TYPE_PUPIL = "Pupil"                        //瞳孔
    val TYPE_PUPIL_BLEND = "PupilBlend"
    val TYPE_FACE_HIGH_LIGHT_SHADOW = "FaceHighlightShadow"  //阴影&高光
    val TYPE_DEFAULT_FACE_BLUSH = "DefaultFaceBlush" //腮红

    //人脸关键点类型
    val LANDMARK_TYPE_FACE = "makeup"
}
