/*
 * Extends the inherited XCameraWarpLevelParams with skin, whitening, teeth, eye and lighting
 * fields, so one object carries both the inherited shape values and these extras. reset sets the
 * values to zero, isChanged reports whether any of those same values is non-zero, and clone builds
 * a separate instance field by field. A new instance starts with skin_smooth at 0.4f, so isChanged
 * returns true until reset runs or that field is zeroed.
 */
package com.talvetra.doki.media.entity

import com.momocv.beauty.XCameraWarpLevelParams

class FaceBeautyParams : XCameraWarpLevelParams() {
    var skin_smooth = 0.4f
    var eyesAreaAmount =0.0f;
    var nasolabialFoldsAmount = 0.0f // 法令纹去除
    var skin_whitening = 0.0f
    var teeth_whiten = 0.0f
    var eye_lids =0.0f ;
    var eyeHeight = 0.0f
    /**
     * reset does not clear this field, isChanged does not check it, and clone does not copy it.
     */
    var recommend_skin_smooth =0f
    var eyeSparkle =0f  //亮眼

    /**
     * This field is treated like recommend_skin_smooth: reset, isChanged and clone all leave it
     * out.
     */
    var faceIllumination =0f  //面部打光

    /**
     * Sets each value that isChanged inspects to 0f, so isChanged returns false right afterwards,
     * while recommend_skin_smooth and faceIllumination keep whatever they held.
     */
    fun reset(){
        skin_smooth = 0.0f
        eyesAreaAmount =0.0f;
        skin_whitening = 0.0f
        teeth_whiten = 0.0f
        eye_lids =0.0f ;
        eyeHeight = 0.0f
        nasolabialFoldsAmount = 0.0f // 法令纹去除


        face_width_ = 0f
        chin_size_ = 0f
        chin_length_ = 0f
        chin_width_ = 0f
        eye_size_ = 0f
        nose_lift_ = 0f
        lip_thickness_ = 0f
        lip_size_ = 0f
        eyeSparkle = 0f  //亮眼
        eye_tilt_ratio_ = 0f
        eye_distance_ = 0f
        nose_size_ = 0f
        nose_width_ = 0f
        nose_ridge_width_ = 0f
        nose_tip_size_ = 0f
        forehead_ud_ = 0f
        mm_thin_face_ = 0f
        brows_thickness_ = 0f
        short_face_ = 0f
    }

    // 浮点型相等的这种判断方式 有风险 ;
    fun isChanged():Boolean{
     // Returns true once any listed value differs from exactly 0f, and the || chain stops at the
     // first hit. For example, after reset, setting only eyeSparkle to 0.001f makes this true.
     return  skin_smooth !=0f||
            eyesAreaAmount !=0f||
            skin_whitening != 0f||
            teeth_whiten !=0f||
            eye_lids !=0f ||
            eyeHeight != 0f||
            nasolabialFoldsAmount != 0f ||
            face_width_ !=0f||
            chin_size_ !=0f||
            chin_length_ !=0f||
            chin_width_ !=0f||
            eye_size_ !=0f||
            nose_lift_ !=0f||
            lip_thickness_ !=0f||
            lip_size_ !=0f||
            eye_tilt_ratio_ !=0f||
            eye_distance_ !=0f||
            nose_size_ !=0f||
            nose_width_ !=0f||
            nose_ridge_width_ !=0f||
            nose_tip_size_ !=0f||
            forehead_ud_ !=0f||
            mm_thin_face_ !=0f||
            brows_thickness_ !=0f||
            short_face_ !=0f||
            eyeSparkle !=0f  //亮眼
    }


    /**
     * Copies the same values that reset clears into a new instance, so the copy's isChanged
     * matches this one's. recommend_skin_smooth and faceIllumination are not copied, so in the
     * copy they keep their initial 0f.
     */
    fun clone(): FaceBeautyParams {
        val faceBeautyParams = FaceBeautyParams()
        faceBeautyParams.skin_smooth = skin_smooth
        faceBeautyParams.skin_whitening = skin_whitening
        faceBeautyParams.mm_thin_face_ = mm_thin_face_
        faceBeautyParams.chin_width_ = chin_width_
        faceBeautyParams.chin_length_ = chin_length_
        faceBeautyParams.forehead_ud_ = forehead_ud_
        faceBeautyParams.short_face_ = short_face_
        faceBeautyParams.face_width_ = face_width_
        faceBeautyParams.eye_size_ = eye_size_
        faceBeautyParams.eye_tilt_ratio_ = eye_tilt_ratio_
        faceBeautyParams.eye_distance_ = eye_distance_
        faceBeautyParams.eyesAreaAmount = eyesAreaAmount
        faceBeautyParams.eye_lids = eye_lids
        faceBeautyParams.nose_lift_ = nose_lift_
        faceBeautyParams.nose_size_ = nose_size_
        faceBeautyParams.nose_width_ = nose_width_
        faceBeautyParams.nose_ridge_width_ = nose_ridge_width_
        faceBeautyParams.nose_tip_size_ = nose_tip_size_
        faceBeautyParams.lip_thickness_ = lip_thickness_
        faceBeautyParams.lip_size_ = lip_size_
        faceBeautyParams.eyeSparkle = eyeSparkle
        faceBeautyParams.teeth_whiten = teeth_whiten
        faceBeautyParams.brows_thickness_ = brows_thickness_
        faceBeautyParams.chin_size_ = chin_size_
        faceBeautyParams.eyeHeight = eyeHeight
        faceBeautyParams.nasolabialFoldsAmount = nasolabialFoldsAmount
         return  faceBeautyParams
    }


}
