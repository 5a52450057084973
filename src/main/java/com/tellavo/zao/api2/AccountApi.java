/*
 * Retrofit interface for account endpoints: sending and verifying phone codes, phone registration,
 * token transfer, the login and exchange pages, user info, logout, EULA acceptance and the
 * login-page config. Form-encoded calls send each @Field value as a form parameter; the others
 * send a POST with no body. Results arrive as Flowable or Observable streams of ApiResult.
 */
package com.tellavo.zao.api2;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.models.TokenTransferData;
import com.tellavo.zao.models.account.LoginConfigRes;
import com.tellavo.zao.models.account.LoginRes;
import com.tellavo.zao.models.account.User;
import com.google.gson.JsonObject;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 账号相关接口
 */
public interface AccountApi {

    /**
     * Declared as a raw ApiResult, so the response data has no declared type.
     */
    @FormUrlEncoded
    @POST("/v1/account/code/send")
    Flowable<ApiResult> sendCode(@Field("phone") String phone,
            @Field("type") int type, @Field("country") String countryCode);

    /**
     * 验证验证码.
     */
    @FormUrlEncoded
    @POST("/v1/account/code/verify")
    Flowable<ApiResult<LoginRes>> verifyCode(@Field("phone") String phone,
            @Field("type") int type, @Field("country") String countryCode,
            @Field("code") String code, @Field("guest_session") String tokenJwt,
            @Field("_uid_") String uid);

    /**
     * 注册用户.
     */
    @FormUrlEncoded
    @POST("/v1/account/phone/register")
    Flowable<ApiResult<LoginRes>> registerByPhone(@Field("phone") String phone,
            @Field("country") String countryCode,
            @Field("guest_session") String tokenJwt, @Field("_uid_") String uid, @Field("name") String nickname,@Field("register_id") String registerId);

    /**
     * Unlike sendCode, this path has no leading slash, so Retrofit resolves it against the base
     * URL's path rather than its host root.
     */
    @POST("v1/account/token/transfer")
    Observable<ApiResult<TokenTransferData>> transferTokenObservable();

    @FormUrlEncoded
    @POST("guest/account/login/index")
    Observable<ApiResult<JsonObject>> loginIndex(@Field("unique_time") long uniqueTime);

    /**
     * Same endpoint as transferTokenObservable; only the stream type differs.
     */
    @POST("v1/account/token/transfer")
    Flowable<ApiResult<TokenTransferData>> transferTokenSingle();

    @POST("guest/account/token/transfer")
    Observable<ApiResult<TokenTransferData>> guestTransferToken();

    @POST("v1/account/exchange/index")
    Observable<ApiResult<JsonObject>> exchangeIndex();

    @POST("v1/user/my/base")
    Observable<ApiResult<User>> getUserInfoObservable();

    /**
     * Same endpoint as getUserInfoObservable; only the stream type differs.
     */
    @POST("v1/user/my/base")
    Flowable<ApiResult<User>> getUserInfoSingle();

    @POST("/v1/account/logout/index")
    Observable<ApiResult<JsonObject>> logout();

    /**
     * version is sent as an integer form field.
     */
    @FormUrlEncoded
    @POST("/v1/user/my/setEula")
    Flowable<ApiResult> setEula(@Field("version") int eulaVersion);

    @POST("/v1/config/appconfig/loginpage")
    Flowable<ApiResult<LoginConfigRes>> getLoginConfig();
}
