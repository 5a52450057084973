/*
 * Retrofit interface for face-feature endpoints. It uploads feature photos, videos and blur images
 * as multipart requests, and sets, verifies, removes and checks features through form fields. Each
 * call returns a Flowable or Observable of ApiResult. Several endpoints are declared twice, once
 * per stream type or with a different parameter set, and every path has a leading slash, so
 * Retrofit resolves it from the base URL's host root.
 */
package com.tellavo.zao.api2;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.models.feature.CheckVerifyRes;
import com.tellavo.zao.models.feature.FeatureGifEffectRes;
import com.tellavo.zao.models.feature.InteractionModel;
import com.tellavo.zao.models.feature.MyFeatureModel;
import com.tellavo.zao.models.feature.PreviewVideoRes;
import com.tellavo.zao.models.feature.ShareFeatureModel;
import com.tellavo.zao.models.feature.UploadFeatureRes;
import com.tellavo.zao.ui.choosemedia.model.CheckModel;
import com.google.gson.JsonObject;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 面部数据相关接口
 */
public interface FeatureApi {
    /**
     * verify is sent as the caller's integer, and featureid as a plain form value.
     */
    @FormUrlEncoded
    @POST("/v1/user/feature/verifypublic")
    Flowable<ApiResult<JsonObject>> verifyPublic(@Field("verify") int verifyPublic,
            @Field("featureid") String featureId);

    /**
     * Named int parts such as feature_type are turned into bodies by a registered request-body
     * converter. RequestBody parts are sent as given, and unnamed MultipartBody.Part parameters
     * carry their own part headers. This overload sends a selfieVideo part.
     */
    @Multipart
    @POST("/v1/upload/feature/index")
    Flowable<ApiResult<UploadFeatureRes>> uploadFeature(@Part("feature_type") int featureType,
            @Part("featureid") RequestBody fid,
            @Part("photos") RequestBody photoIDs,
            @Part MultipartBody.Part front, @Part MultipartBody.Part side,
            @Part("is_temporary") int isTemporary,
            @Part("local_faceid") RequestBody localId,
            @Part("installationid") RequestBody installationId,
            @Part("remote_faceid") RequestBody remoteId,
            @Part MultipartBody.Part selfieVideo,
            @Part("is_try") RequestBody isTry,
            @Part("source") RequestBody source,
            @Part("upload_source") RequestBody uploadSource);

    /**
     * Same endpoint as the overload above, but it sends a checkTool part right after side instead
     * of selfieVideo; the two overloads differ only in that part.
     */
    @Multipart
    @POST("/v1/upload/feature/index")
    Flowable<ApiResult<UploadFeatureRes>> uploadFeature(@Part("feature_type") int featureType,
            @Part("featureid") RequestBody fid, @Part("photos") RequestBody photoIDs,
            @Part MultipartBody.Part front, @Part MultipartBody.Part side, @Part MultipartBody.Part checkTool,
            @Part("is_temporary") int isTemporary,
            @Part("local_faceid") RequestBody localId,
            @Part("installationid") RequestBody installationId,
            @Part("remote_faceid") RequestBody remoteId,
            @Part("is_try") RequestBody isTry,
            @Part("source") RequestBody source,
            @Part("upload_source") RequestBody uploadSource);

    /**
     * The data is typed Object, so Gson parses it into generic maps, lists or primitives rather
     * than a model class.
     */
    @FormUrlEncoded
    @POST("/v1/user/feature/set")
    Flowable<ApiResult<Object>> setFeature(@Field("featureid") String featureid);

    /**
     * The value passed as idVerifyRequestId is sent under the field name remote_faceid.
     */
    @FormUrlEncoded
    @POST("/v1/user/feature/verify")
    Flowable<ApiResult<JsonObject>> verifyFeature(@Field("remote_faceid") String idVerifyRequestId,
            @Field("verify") int verifyUsage, @Field("featureid") String featureid);

    @FormUrlEncoded
    @POST("/v1/production/check/deletecheck")
    Flowable<ApiResult<CheckModel>> checkDelete(@Field("featureid") String featureid, @Field("source") String source);

    /**
     * All five values are sent as form fields, with is_mine as an integer.
     */
    @FormUrlEncoded
    @POST("/v1/user/aggregation/checkverify")
    Flowable<ApiResult<CheckVerifyRes>> checkVerify(@Field("remote_faceids") String remoteId,
            @Field("cannot_try_reason") String cannotTryReason, @Field("is_mine") int isMine,
            @Field("image_info") String imageInfo, @Field("scene") String scene);

    /**
     * Sends a text part named json together with an unnamed zip part.
     */
    @Multipart
    @POST("/v1/upload/feedback/verifyfail")
    Flowable<ApiResult<Object>> reportVerifyFail(@Part("json") RequestBody json,
            @Part MultipartBody.Part zip);

    /**
     * Declared as a raw ApiResult, so the response data has no declared type.
     */
    @Multipart
    @POST("/v1/upload/feature/blur")
    Flowable<ApiResult> uploadBlur(@Part("is_temporary") RequestBody isTemporary,
            @Part("featureid") RequestBody featureId, @Part MultipartBody.Part multipartBody);

    /**
     * Takes no parameters, so the POST carries no body fields.
     */
    @POST("/v1/user/feature/myv2")
    Observable<ApiResult<MyFeatureModel>> getMyFeatures();

    /**
     * remoteid is sent as a multipart part even though it is the only value.
     */
    @Multipart
    @POST("/v1/user/profile/interaction")
    Observable<ApiResult<InteractionModel>> getInteraction(@Part("remoteid") RequestBody remoteId);

    /**
     * Same endpoint as removeFeature below. This one is an Observable with JsonObject data, the
     * other a Flowable with Object data.
     */
    @FormUrlEncoded
    @POST("/v1/user/feature/remove")
    Observable<ApiResult<JsonObject>> removeFeatureObservable(@Field("featureid") String featureid);

    @FormUrlEncoded
    @POST("/v1/user/feature/remove")
    Flowable<ApiResult<Object>> removeFeature(@Field("featureid") String featureid);

    /**
     * canuse and canusedivide are separate endpoints that take the same source field and return
     * ShareFeatureModel. Here canuse is an Observable and canusedivide a Flowable.
     */
    @FormUrlEncoded
    @POST("/v1/user/feature/canuse")
    Observable<ApiResult<ShareFeatureModel>> checkCanUse(@Field("source") String source);

    @FormUrlEncoded
    @POST("/v1/user/feature/canusedivide")
    Flowable<ApiResult<ShareFeatureModel>> checkCanUseDivide(@Field("source") String source);

    @FormUrlEncoded
    @POST("/v1/task/preview/video")
    Observable<ApiResult<PreviewVideoRes>> previewVideo(@Field("featureid") String featureid);

    /**
     * Returns GIF effect data for one featureid.
     */
    @FormUrlEncoded
    @POST("/v1/user/feature/gifeffects")
    Flowable<ApiResult<FeatureGifEffectRes>> getGifEffects(@Field("featureid") String featureId);

    /**
     * The value passed as videoInfoList is sent under the field name type.
     */
    @FormUrlEncoded
    @POST("/v1/production/check/verifycheck")
    Flowable<ApiResult<Object>> checkVerifyType(@Field("type") String videoInfoList);

}
