/*
 * Declares the Retrofit endpoints for video content: template search, categories and their clips,
 * clip and video profile lookups, the user's productions and their cleanup, collected templates,
 * feedback and next-clip recommendations. Every call is a POST whose reply is wrapped in ApiResult
 * and returned as an RxJava Observable or Flowable. Retrofit sends the request only when the
 * returned stream is subscribed to. Most endpoints send form fields, with paging done through
 * count and index. getCategoryList and getCategoryLists send no parameters, and
 * removeVideoAndFailTask sends a single multipart part.
 */
package com.tellavo.zao.video.api;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.PagedResult;
import com.tellavo.zao.api.PagedResultWithPunishment;
import com.tellavo.zao.models.AllCategoryList;
import com.tellavo.zao.models.ClipTheme;
import com.tellavo.zao.models.FeedbackModel;
import com.tellavo.zao.models.RecommendVideoClip;
import com.tellavo.zao.models.VideoClip;
import com.tellavo.zao.models.db.Category;
import com.tellavo.zao.subscribe.bean.SubscriptionList;
import com.tellavo.zao.video.bean.PageInfo;
import com.tellavo.zao.video.bean.VideoTemplate;
import com.google.gson.JsonElement;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * getProfileClip, getMyyhProfile and getContentDetail take the same useH265, clipid and logmap
 * fields and all return a VideoClip, but each posts to a different path. List replies come as
 * PagedResult, except search, which uses SubscriptionList, and the production classify list, which
 * uses PagedResultWithPunishment.
 */
public interface VideoApiService {

    /**
     * Posts to the same path as searchThemeClips, but this variant sends profile_label_type
     * instead of search_type. Its page parameter travels in the index field.
     */
    @POST("v1/search/videoclip/theme")
    @FormUrlEncoded
    Flowable<ApiResult<SubscriptionList<ClipTheme>>> searchClipThemes(
            @Field("profile_label_type") int profileType,
            @Field("search") String searchKey,
            @Field("count") int count,
            @Field("index") int page
    );

    /**
     * 获取分类信息
     */
    @POST("v1/source/category/list")
    Observable<ApiResult<AllCategoryList>> getCategoryList();

    /**
     * 获取分类列表
     */
    @POST("v1/source/lists/category")
    Observable<ApiResult<PagedResult<Category>>> getCategoryLists();

    /**
     * 获取指定分类下的视频列表
     */
    @POST("v1/source/theme/clip")
    @FormUrlEncoded
    Observable<ApiResult<PagedResult<ClipTheme>>> getThemeClips(
            @Field("categoryid") String categoryId,
            @Field("count") int count,
            @Field("index") int index,
            @Field("last_clipid") String lastClipId,
            @Field("trigger") int trigger);

    /**
     * A path with a leading slash is resolved against the host root, so any path segments in the
     * base URL are dropped. Paths written without the slash are appended to the base URL instead.
     */
    @POST("/v1/source/lists/getcliplist")
    @FormUrlEncoded
    Observable<ApiResult<PagedResult<ClipTheme>>> getClipList(
            @Field("index") int index,
            @Field("count") int count,
            @Field("id") String id,
            @Field("type") String type,
            @Field("source") String source,
            @Field("name") String name,
            @Field("logmap") String logMap
    );

    /**
     * 获取视频对应的物料信息
     */
    @POST("/v1/source/profile/video")
    @FormUrlEncoded
    Flowable<ApiResult<VideoClip>> getVideoProfile(
            @Field("videoid") String videoId
    );

    /**
     * 获取片段的物料信息
     */
    @POST("v1/source/profile/clip")
    @FormUrlEncoded
    Observable<ApiResult<VideoClip>> getProfileClip(
            @Field("useH265") int useH265,
            @Field("clipid") String clipId,
            @Field("logmap") String logMap
    );

    /**
     * 根据口令获取视频信息
     */
    @POST("/v1/source/together/info")
    @FormUrlEncoded
    Observable<ApiResult<VideoClip>> getTogetherInfo(
            @Field("code") String code
    );

    /**
     * 获取myyh中的视频信息
     */
    @POST("v1/source/myyh/profile")
    @FormUrlEncoded
    Observable<ApiResult<VideoClip>> getMyyhProfile(
            @Field("useH265") int useH265,
            @Field("clipid") String clipId,
            @Field("logmap") String logMap
    );

    /**
     * 获取myyh视频列表
     */
    @POST("v1/source/myyh/lists")
    @FormUrlEncoded
    Observable<ApiResult<PagedResult<ClipTheme>>> getMyyhLists(
            @Field("count") int count,
            @Field("index") int index
    );

    /**
     * 获取内容详情
     */
    @POST("v1/content/index/detail")
    @FormUrlEncoded
    Observable<ApiResult<VideoClip>> getContentDetail(
            @Field("useH265") int useH265,
            @Field("clipid") String clipId,
            @Field("logmap") String logMap
    );

    /**
     * 清理分类视频
     */
    @POST("v1/production/operate/removeclassify")
    @FormUrlEncoded
    Flowable<ApiResult<JsonElement>> removeClassify(
            @Field("typeids") String typeIds
    );


    /**
     * 上报作品是否被处罚
     */
    @POST("/v1/production/punishment/report")
    @FormUrlEncoded
    Flowable<ApiResult<JsonElement>> reportPunishment(
            @Field("timestamp") String timeStamp,
            @Field("videoid") String videoIds
    );

    /**
     * 获取作品列表
     */
    @POST("v1/production/list/detail")
    @FormUrlEncoded
    Flowable<ApiResult<PageInfo>> getProductionDetail(
            @Field("count") int count,
            @Field("index") int index,
            @Field("id") String categoryId
    );

    /**
     * Sends the caller-built body as one multipart part named json. The part's content type is
     * whatever the RequestBody carries.
     */
    @POST("/v1/production/operate/removevideoandfailtask")
    @Multipart
    Flowable<ApiResult<JsonElement>> removeVideoAndFailTask(@Part("json") RequestBody json);

    /**
     * 获取作品分类列表
     */
    @POST("v1/production/list/classify")
    @FormUrlEncoded
    Flowable<ApiResult<PagedResultWithPunishment<VideoTemplate>>> getClassifyList(
            @Field("count") int count,
            @Field("index") int index
    );

    /**
     * 批量清理任务视频
     */
    @POST("/v1/production/operate/cleartaskvideobatch")
    @FormUrlEncoded
    Flowable<ApiResult<JsonElement>> clearTaskVideos(
            @Field("videoids") String videoIds
    );

    /**
     * 获取收藏的模板
     */
    @POST("v1/user/collect/theme")
    @FormUrlEncoded
    Observable<ApiResult<PagedResult<ClipTheme>>> getCollectedThemes(
            @Field("count") int count,
            @Field("index") int index

    );

    /*
     * 提交视频满意度反馈
     */
    @POST("/v1/task/feedback/satisfaction")
    @FormUrlEncoded
    Flowable<ApiResult<FeedbackModel>> submitFeedback(
            @Field("videoid") String videoIds,
            @Field("type") int type
    );

    /**
     * 获取推荐的下一个片段
     */
    @POST("/v1/recommend/clip/next")
    @FormUrlEncoded
    Flowable<ApiResult<RecommendVideoClip>> getNextRecommendClip(
            @Field("useH265") int useH265,
            @Field("clipid") String clipId,
            @Field("info") String info,
            @Field("source") String source,
            @Field("logmap") String logmap);

    /**
     * 搜索模板
     **/
    @POST("v1/search/videoclip/theme")
    @FormUrlEncoded
    Flowable<ApiResult<SubscriptionList<ClipTheme>>> searchThemeClips(
            @Field("search") String searchKey,
            @Field("count") int count,
            @Field("index") int index,
            @Field("search_type") int search_type
    );

}
