/*
 * A Serializable record of a photo's beauty levels, detection switches, source image size and
 * format, chosen filter, and output file details. Its fields are private and it declares no
 * accessors, so code outside the class reaches the values only through reflection-based tools such
 * as Gson or Java serialization. Each field is written to JSON under the key in its annotation,
 * not under its Java name.
 */
package com.core.glcore.info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

    //是否开启大眼
    @SerializedName("photo_beauty_bigeye") private float bigEye;
    //是否开启瘦脸
    @SerializedName("photo_beauty_thinface") private float thinFace;
    //是否开启磨皮
    @SerializedName("photo_beauty_skinsmooth") private float skinSmooth;
    //是否开启美白
    @SerializedName("photo_beauty_skinwhiten") private float skinWhiten;
    //美体
    @SerializedName("photo_beauty_bodythin") private float bodyThin;
    /**
     * The JSON key keeps the spelling legLenght. Renaming the field leaves the key unchanged, but
     * editing the annotation changes what readers of the JSON see.
     */
    @SerializedName("photo_beauty_legLenght") private float legLength;

    //是否开始人脸识别
    @SerializedName("photo_detect_face") private boolean detectFace;
    //是否开启关键点识别
    @SerializedName("photo_detect_body_joint") private boolean detectBodyJoint;

    //原始文件信息
    @SerializedName("photo_origin_size") private long originSize;
    @SerializedName("photo_origin_width") private int originWidth;
    @SerializedName("photo_origin_height") private int originHeight;
    @SerializedName("photo_origin_format") private String originFormat;

    //编辑数据
    @SerializedName("photo_filter_type") private int filterType;
    //输出文件信息
    @SerializedName("photo_file_size") private long fileSize;
    @SerializedName("photo_file_width") private int fileWidth;
    @SerializedName("photo_file_height") private int fileHeight;
    @SerializedName("photo_file_format") private String fileFormat;
}
