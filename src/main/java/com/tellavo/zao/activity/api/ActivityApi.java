package com.tellavo.zao.activity.api;

import com.tellavo.zao.activity.bean.ActivityCheckResult;
import com.tellavo.zao.activity.bean.ActivityIndexResult;
import com.tellavo.zao.activity.bean.ActivityMakeResult;
import com.tellavo.zao.api.ApiResult;

import d.a.d_2;

import java.util.Map;

import retrofit2.b.c_2;
import retrofit2.b.e_2;
import retrofit2.b.o;

/**
 * 活动相关接口
 */
public interface ActivityApi {

    /**
     * 获取活动首页
     * @param activityId 活动id
     */
    @e_2
    @o(a = "/v1/activity/content/index")
    d_2<ApiResult<ActivityIndexResult>> fetchIndex(@c_2(a = "activityid") String activityId);

    /**
     * 检查制造结果
     * @param activityId 活动id
     * @param taskId 任务id
     */
    @e_2
    @o(a = "/v1/activity/content/check")
    d_2<ApiResult<ActivityCheckResult>> fetchCheck(@c_2(a = "activityid") String activityId, @c_2(a = "taskid") String taskId);

    /**
     * 提交制造任务
     * @param params 入参
     */
    @e_2
    @o(a = "/v1/activity/content/make")
    d_2<ApiResult<ActivityMakeResult>> submitMake(@retrofit2.b.d_2 Map<String, String> params);
}
