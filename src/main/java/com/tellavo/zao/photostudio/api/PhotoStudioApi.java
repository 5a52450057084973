package com.tellavo.zao.photostudio.api;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.photostudio.bean.PhotoFusionCheckResult;
import com.tellavo.zao.photostudio.bean.PhotoMakeConfig;
import com.tellavo.zao.photostudio.bean.PhotoStudioEntrance;
import com.tellavo.zao.photostudio.bean.PhotoStyleResult;

import d.a.d_2;

import retrofit2.b.c_2;
import retrofit2.b.e_2;
import retrofit2.b.o;

/**
 * Endpoints of the photo studio feature; every call wraps its payload in ApiResult.
 */
public interface PhotoStudioApi {

    @o(a = "/v1/camera/camera/entrance")
    d_2<ApiResult<PhotoStudioEntrance>> getEntrance();

    /**
     * Sends the style under the key "style_id", while check uses "styleid"; the two spellings
     * differ and must be kept as they are.
     */
    @e_2
    @o(a = "/v1/camera/camera/make")
    d_2<ApiResult<PhotoMakeConfig>> makePhoto(@c_2(a = "style_id") String styleId);

    @e_2
    @o(a = "/v1/camera/camera/check")
    d_2<ApiResult<PhotoFusionCheckResult>> checkResult(@c_2(a = "taskid") String taskId,
                                                       @c_2(a = "styleid") String styleId);

    @o(a = "/v1/camera/camera/index")
    d_2<ApiResult<PhotoStyleResult>> getStyles();

    /**
     * Answers with the same PhotoMakeConfig as makePhoto, so a retry can be handled like a first
     * make.
     */
    @e_2
    @o(a = "/v1/camera/camera/retry")
    d_2<ApiResult<PhotoMakeConfig>> retryMake(@c_2(a = "taskid") String taskId);
}
