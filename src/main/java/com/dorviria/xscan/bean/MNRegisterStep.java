package com.dorviria.xscan.bean;

/**
 * 注册信息采集的步骤
 */
public enum MNRegisterStep {
    MN_REGISTER_STEP_NONE,//无数据
    /**
     * Each collection step is directly followed by its DONE state.
     */
    MN_REGISTER_STEP_FRONT,//正采集
    MN_REGISTER_STEP_FRONT_DONE,//正采集完毕
    MN_REGISTER_STEP_UNFRONT,//反采集
    MN_REGISTER_STEP_UNFRONT_DONE,//反采集完毕
}
