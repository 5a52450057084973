package com.tellavo.zao.activity.api;

import com.tellavo.zao.activity.bean.ActivityCheckResult;
import com.tellavo.zao.activity.bean.ActivityIndexResult;
import com.tellavo.zao.activity.bean.ActivityMakeResult;
import com.tellavo.zao.api.ApiResult;

import io.reactivex.Flowable;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 活动相关接口
 */
public interface ActivityApi {

    /**
     * 获取活动首页
     * @param activityId 活动id
     */
    @FormUrlEncoded
    @POST("/v1/activity/content/index")
    Flowable<ApiResult<ActivityIndexResult>> fetchIndex(@Field("activityid") String activityId);

    /**
     * 检查制造结果
     * @param activityId 活动id
     * @param taskId 任务id
     */
    @FormUrlEncoded
    @POST("/v1/activity/content/check")
    Flowable<ApiResult<ActivityCheckResult>> fetchCheck(@Field("activityid") String activityId, @Field("taskid") String taskId);

    /**
     * 提交制造任务
     * @param params 入参
     */
    @FormUrlEncoded
    @POST("/v1/activity/content/make")
    Flowable<ApiResult<ActivityMakeResult>> submitMake(@retrofit2.http.FieldMap Map<String, String> params);
}
