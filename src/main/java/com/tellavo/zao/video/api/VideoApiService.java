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

import d.a.d_2;
import d.a.i_2;

import okhttp3.RequestBody;

import retrofit2.b.c_2;
import retrofit2.b.e_2;
import retrofit2.b.l;
import retrofit2.b.o;
import retrofit2.b.q;

/**
 * The names in the field annotations are what the server receives, and several differ from the
 * Java parameter names. getProductionDetail sends categoryId as "id", and reportPunishment and
 * submitFeedback send videoIds as "videoid". useH265 is sent as an int. getProfileClip,
 * getMyyhProfile and getContentDetail all send the same three fields.
 */
public interface VideoApiService {

    /**
     * Shares its path with searchThemeClips but sends profile_label_type where that method sends
     * search_type. The page argument goes out as the "index" field.
     */
    @o(a = "v1/search/videoclip/theme")
    @e_2
    d_2<ApiResult<SubscriptionList<ClipTheme>>> searchClipThemes(
            @c_2(a = "profile_label_type") int profileType,
            @c_2(a = "search") String searchKey,
            @c_2(a = "count") int count,
            @c_2(a = "index") int page
    );

    /**
     * 获取分类信息
     */
    @o(a = "v1/source/category/list")
    i_2<ApiResult<AllCategoryList>> getCategoryList();

    /**
     * 获取分类列表
     */
    @o(a = "v1/source/lists/category")
    i_2<ApiResult<PagedResult<Category>>> getCategoryLists();

    /**
     * 获取指定分类下的视频列表
     */
    @o(a = "v1/source/theme/clip")
    @e_2
    i_2<ApiResult<PagedResult<ClipTheme>>> getThemeClips(
            @c_2(a = "categoryid") String categoryId,
            @c_2(a = "count") int count,
            @c_2(a = "index") int index,
            @c_2(a = "last_clipid") String lastClipId,
            @c_2(a = "trigger") int trigger);

    /**
     * Takes index before count, the reverse of most methods here. Positional callers must keep
     * this order.
     */
    @o(a = "/v1/source/lists/getcliplist")
    @e_2
    i_2<ApiResult<PagedResult<ClipTheme>>> getClipList(
            @c_2(a = "index") int index,
            @c_2(a = "count") int count,
            @c_2(a = "id") String id,
            @c_2(a = "type") String type,
            @c_2(a = "source") String source,
            @c_2(a = "name") String name,
            @c_2(a = "logmap") String logMap
    );

    /**
     * 获取视频对应的物料信息
     */
    @o(a = "/v1/source/profile/video")
    @e_2
    d_2<ApiResult<VideoClip>> getVideoProfile(
            @c_2(a = "videoid") String videoId
    );

    /**
     * 获取片段的物料信息
     */
    @o(a = "v1/source/profile/clip")
    @e_2
    i_2<ApiResult<VideoClip>> getProfileClip(
            @c_2(a = "useH265") int useH265,
            @c_2(a = "clipid") String clipId,
            @c_2(a = "logmap") String logMap
    );

    /**
     * 根据口令获取视频信息
     */
    @o(a = "/v1/source/together/info")
    @e_2
    i_2<ApiResult<VideoClip>> getTogetherInfo(
            @c_2(a = "code") String code
    );

    /**
     * 获取myyh中的视频信息
     */
    @o(a = "v1/source/myyh/profile")
    @e_2
    i_2<ApiResult<VideoClip>> getMyyhProfile(
            @c_2(a = "useH265") int useH265,
            @c_2(a = "clipid") String clipId,
            @c_2(a = "logmap") String logMap
    );

    /**
     * 获取myyh视频列表
     */
    @o(a = "v1/source/myyh/lists")
    @e_2
    i_2<ApiResult<PagedResult<ClipTheme>>> getMyyhLists(
            @c_2(a = "count") int count,
            @c_2(a = "index") int index
    );

    /**
     * 获取内容详情
     */
    @o(a = "v1/content/index/detail")
    @e_2
    i_2<ApiResult<VideoClip>> getContentDetail(
            @c_2(a = "useH265") int useH265,
            @c_2(a = "clipid") String clipId,
            @c_2(a = "logmap") String logMap
    );

    /**
     * 清理分类视频
     */
    @o(a = "v1/production/operate/removeclassify")
    @e_2
    d_2<ApiResult<JsonElement>> removeClassify(
            @c_2(a = "typeids") String typeIds
    );


    /**
     * 上报作品是否被处罚
     */
    @o(a = "/v1/production/punishment/report")
    @e_2
    d_2<ApiResult<JsonElement>> reportPunishment(
            @c_2(a = "timestamp") String timeStamp,
            @c_2(a = "videoid") String videoIds
    );

    /**
     * 获取作品列表
     */
    @o(a = "v1/production/list/detail")
    @e_2
    d_2<ApiResult<PageInfo>> getProductionDetail(
            @c_2(a = "count") int count,
            @c_2(a = "index") int index,
            @c_2(a = "id") String categoryId
    );

    /**
     * Sends one prebuilt RequestBody tagged "json" instead of separate named fields like the
     * methods around it.
     */
    @o(a = "/v1/production/operate/removevideoandfailtask")
    @l
    d_2<ApiResult<JsonElement>> removeVideoAndFailTask(@q(a = "json") RequestBody json);

    /**
     * 获取作品分类列表
     */
    @o(a = "v1/production/list/classify")
    @e_2
    d_2<ApiResult<PagedResultWithPunishment<VideoTemplate>>> getClassifyList(
            @c_2(a = "count") int count,
            @c_2(a = "index") int index
    );

    /**
     * 批量清理任务视频
     */
    @o(a = "/v1/production/operate/cleartaskvideobatch")
    @e_2
    d_2<ApiResult<JsonElement>> clearTaskVideos(
            @c_2(a = "videoids") String videoIds
    );

    /**
     * 获取收藏的模板
     */
    @o(a = "v1/user/collect/theme")
    @e_2
    i_2<ApiResult<PagedResult<ClipTheme>>> getCollectedThemes(
            @c_2(a = "count") int count,
            @c_2(a = "index") int index

    );

    /*
     * 提交视频满意度反馈
     */
    @o(a = "/v1/task/feedback/satisfaction")
    @e_2
    d_2<ApiResult<FeedbackModel>> submitFeedback(
            @c_2(a = "videoid") String videoIds,
            @c_2(a = "type") int type
    );

    /**
     * 获取推荐的下一个片段
     */
    @o(a = "/v1/recommend/clip/next")
    @e_2
    d_2<ApiResult<RecommendVideoClip>> getNextRecommendClip(
            @c_2(a = "useH265") int useH265,
            @c_2(a = "clipid") String clipId,
            @c_2(a = "info") String info,
            @c_2(a = "source") String source,
            @c_2(a = "logmap") String logmap);

    /**
     * 搜索模板
     **/
    @o(a = "v1/search/videoclip/theme")
    @e_2
    d_2<ApiResult<SubscriptionList<ClipTheme>>> searchThemeClips(
            @c_2(a = "search") String searchKey,
            @c_2(a = "count") int count,
            @c_2(a = "index") int index,
            @c_2(a = "search_type") int search_type
    );

}
