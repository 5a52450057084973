/*
 * Declares the Retrofit calls for the photo studio, each posting to its own path and emitting one
 * ApiResult through an RxJava Flowable. makePhoto starts a job for a style and returns its task id
 * and timeout. checkResult asks about that task, and retryMake restarts a task by its id.
 * getEntrance and getStyles take no arguments.
 */
package com.tellavo.zao.photostudio.api;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.photostudio.bean.PhotoFusionCheckResult;
import com.tellavo.zao.photostudio.bean.PhotoMakeConfig;
import com.tellavo.zao.photostudio.bean.PhotoStudioEntrance;
import com.tellavo.zao.photostudio.bean.PhotoStyleResult;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PhotoStudioApi {

    @POST("/v1/camera/camera/entrance")
    Flowable<ApiResult<PhotoStudioEntrance>> getEntrance();

    @FormUrlEncoded
    @POST("/v1/camera/camera/make")
    Flowable<ApiResult<PhotoMakeConfig>> makePhoto(@Field("style_id") String styleId);

    @FormUrlEncoded
    @POST("/v1/camera/camera/check")
    Flowable<ApiResult<PhotoFusionCheckResult>> checkResult(@Field("taskid") String taskId,
                                                       @Field("styleid") String styleId);

    @POST("/v1/camera/camera/index")
    Flowable<ApiResult<PhotoStyleResult>> getStyles();

    @FormUrlEncoded
    @POST("/v1/camera/camera/retry")
    Flowable<ApiResult<PhotoMakeConfig>> retryMake(@Field("taskid") String taskId);
}
