package com.seldevia.facequality;

public class SeldeViaSingleFaceQualityInfo {
    /**
     * Check this before reading the scores: 0 covers both rejection and a failed computation.
     */
    public int face_qality_flag;//人脸质量分控选项，若计算异常则返回为0，若正常则返回结果与配置参数确定.0->rejected 1->valid
    /**
     * -1 is a sentinel rather than a score; exclude it before comparing or averaging.
     */
    public float quality_score;//人脸质量分, -1->out_of_limitation, else->score
    public float SpotRatio;//人脸光斑比
    public float Clarity;//图像清晰度分
    public float ClarityScore;//人脸模型清晰度分
    public float Brightness;//图像亮度
    public float BrightnessScore;//人脸模型亮度分
    public float SpotScore;//人脸光斑分
    public float image_PitchScore;//图像PI角
    public float image_YawScore;//图像YAW角
    /**
     * These five weights pair with the pitch, yaw, spot, clarity and brightness scores.
     */
    public float euler_pitch_weight_;//PITCH权重
    public float euler_yaw_weight_;//YAW权重
    public float image_spot_weight_;//SPOT权重
    public float image_clarity_weight_;//CLARITY权重
    public float image_brightness_weight_;//BRIGHTNESS权重

    public int facelight_result_;//补光灯结果
    public int motion_blur_;//动态模糊结果
    public float motion_blur_score_;//动态模糊分数
    public int occflag_; //遮挡flag,0不遮挡,1遮挡
    public int liveness_; //1为活体 0 为非活体
    public int faceposetype_; //此变量若为-1表示非VIS模式或不在需要处理的角度内，若有值对应为T3M04模型对于此角度标签
    public int tracking_id_; //from track
}
