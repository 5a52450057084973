/*
 * Holds one process-wide set of mutable float factors, one per face adjustment, such as smoothing,
 * whitening, eye, nose, lip, teeth and lighting tweaks. Most default to 1f, but a few start lower:
 * mandible at 0.7f, face lift at 0.8f, eye angle at 0.5f and lip thickness at 0.8f.
 */
package com.talvetra.doki.media.entity

/**
 * Because this is an object with var fields, a write from any caller is seen by every later
 * reader, and nothing here synchronizes access.
 */
object BeautyRatio {

    // 磨皮幅度
    var BEAUTY_FACE_TYPE_DERMABRASION_RATIO = 1f
    // 美白
    var BEAUTY_FACE_TYPE_WHITENING_RATIO = 1f
    // 去法令纹
    var BEAUTY_FACE_TYPE_NASOLABIAL_FOLDS_RATIO = 1f
    // 下颌
    var BEAUTY_FACE_TYPE_MANDIBLE_RATIO = 0.7f
    // 削脸
    var BEAUTY_FACE_TYPE_FACE_CUT_RATIO = 1f

    //下巴尖
    var BEAUTY_FACE_TYPE_CHIN_RATIO = 1f
    //额头上下
    var BEAUTY_FACE_TYPE_FOREHEAD_RATIO = 1f

    //短脸
    var BEAUTY_FACE_TYPE_SHORTEN_FACE_RATIO = 1f
    //脸部提升
    var BEAUTY_FACE_TYPE_FACE_LIFT_RATIO = 0.8f
    //大眼
    var BEAUTY_FACE_TYPE_BIG_EYES_RATIO = 1f

    //调整眼睛上下距离
    var BEAUTY_FACE_TYPE_EYE_HEIGHT_RATIO = 1f
    //调整眼睛角度
    var BEAUTY_FACE_TYPE_EYE_ANGLE_RATIO = 0.5f
    //调整眼距
    var BEAUTY_FACE_TYPE_EYE_DISTANCE_RATIO = 1f
    //眼袋
    var BEAUTY_FACE_TYPE_EYE_BAG_RATIO = 1f
    //眼睑
    var BEAUTY_FACE_TYPE_EYES_LIDS = 1f

    //调整鼻型高低
    var BEAUTY_FACE_TYPE_NOSE_HEIGHT_RATIO = 1f
    //调整鼻型大小
    var BEAUTY_FACE_TYPE_NOSE_SIZE_RATIO = 1f
    //调整鼻子胖瘦
    var BEAUTY_FACE_TYPE_NOSE_WIDTH_RATIO = 1f

    //调整鼻梁宽窄
    var BEAUTY_FACE_TYPE_NOSE_BRIDGE_RATIO = 1f
    //调整鼻尖大小
    var BEAUTY_FACE_TYPE_NOSE_POINT_RATIO = 1f

    //调整唇型厚度
    var BEAUTY_FACE_TYPE_LIP_THICKNESS_RATIO = 0.8f
    //调整唇型大小
    var BEAUTY_FACE_TYPE_LIP_SIZE_RATIO = 1f

    //美牙
    var BEAUTY_FACE_TYPE_TEETH_WHITEN_RATIO = 1f
    //亮眼
    var BEAUTY_FACE_TYPE_EYE_SPARKLE_RATIO = 1f

    //面部打光
    var BEAUTY_FACE_TYPE_FACE_ILLUMINATION_RATIO = 1f
}
