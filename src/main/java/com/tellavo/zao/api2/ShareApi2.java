/*
 * Retrofit interface for the share service. Each method is a POST that returns a Flowable of
 * ApiResult, and all but the invite-friend call send form-encoded fields. Several methods share a
 * path with different fields: four post to /v1/share/index/config and three to
 * /v1/share/inner/video.
 */
package com.tellavo.zao.api2;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.models.share.ShareInviteFriendModel;
import com.tellavo.zao.models.share.ShareModel;
import com.tellavo.zao.ui.share.sharedata.ShareItem;

import java.util.Map;

import io.reactivex.Flowable;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Share endpoints: share info/config for a source, share to in-app friends, share logging and
 * the invite-friend share ways. Every call posts form-encoded fields.
 */
public interface ShareApi2 {
    /** Share info for a source; the map holds trigger, source and the source's ids. */
    @FormUrlEncoded
    @POST("/v1/share/index/info")
    Flowable<ApiResult<ShareItem>> getShareInfo(@FieldMap Map<String, String> params);

    /**
     * Same endpoint as the field-based methods below. The map lets a caller send whatever set of
     * keys its source needs.
     */
    @FormUrlEncoded
    @POST("/v1/share/index/config")
    Flowable<ApiResult<ShareModel>> getShareConfig(@FieldMap Map<String, String> params);

    /**
     * Unlike the map-based getShareInfo, this overload posts to config rather than info and
     * returns a ShareModel. Retrofit leaves out null field values, so a missing taskId or
     * activityId is simply not sent.
     */
    @FormUrlEncoded
    @POST("/v1/share/index/config")
    Flowable<ApiResult<ShareModel>> getShareInfo(@Field("trigger") String trigger, @Field("source") String source,
                                                 @Field("videoid") String videoId, @Field("taskid") String taskId,
                                                 @Field("activityid") String activityId);

    @FormUrlEncoded
    @POST("/v1/share/index/config")
    Flowable<ApiResult<ShareModel>> getShareModel(@Field("trigger") String trigger, @Field("source") String source,
                                                  @Field("videoid") String videoId);

    /**
     * Sends the same path and the same three fields as getShareModel, so the two requests are
     * identical.
     */
    @FormUrlEncoded
    @POST("/v1/share/index/config")
    Flowable<ApiResult<ShareModel>> createShare(@Field("trigger") String trigger, @Field("source") String source,
                                                @Field("videoid") String videoId);

    @FormUrlEncoded
    @POST("/v1/share/index/log")
    Flowable<ApiResult<Object>> reportShare(@FieldMap Map<String, String> params);

    /** remoteIds: user ids joined with commas. */
    @FormUrlEncoded
    @POST("/v1/share/inner/video")
    Flowable<ApiResult<Object>> shareToFriends(@Field("remoteids") String remoteIds, @Field("videoid") String videoId);

    /**
     * Sends the same path and fields as shareToFriends.
     */
    @FormUrlEncoded
    @POST("/v1/share/inner/video")
    Flowable<ApiResult<Object>> createShareFriend(@Field("remoteids") String remoteIds, @Field("videoid") String videoId);

    /**
     * Posts to the gif path. The single user id goes in remoteids, the same key the multi-user
     * calls use.
     */
    @FormUrlEncoded
    @POST("/v1/share/inner/gif")
    Flowable<ApiResult<Object>> shareToUser(@Field("remoteids") String userId, @Field("videoid") String videoId);

    @FormUrlEncoded
    @POST("/v1/share/inner/video")
    Flowable<ApiResult<Object>> shareVideoToUser(@Field("remoteids") String userId, @Field("videoid") String videoId);

    @FormUrlEncoded
    @POST("/v1/share/inner/clip")
    Flowable<ApiResult<Object>> shareVideoClipToUser(@Field("remoteids") String userId, @Field("clipid") String clipId);

    @FormUrlEncoded
    @POST("/v1/share/inner/package")
    Flowable<ApiResult<Object>> shareGifPackageToUser(@Field("remoteids") String userId, @Field("packageid") String packageId);

    /**
     * Posts to the album path, but the id is sent under clipid.
     */
    @FormUrlEncoded
    @POST("/v1/share/inner/album")
    Flowable<ApiResult<Object>> shareAlbumImagesToUser(@Field("remoteids") String userId, @Field("clipid") String clipId);

    /**
     * This is the only method without FormUrlEncoded, and it takes no parameters.
     */
    @POST("/v1/share/invite/friend")
    Flowable<ApiResult<ShareInviteFriendModel>> getInviteFriendInfo();
}
