/*
 * Retrofit service for uploading a video clip as a multipart request and for listing uploaded
 * videos page by page.
 */
package com.tellavo.zao.api2;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.PagedResult;
import com.tellavo.zao.models.upload.UploadVideoModel;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadApi {


  /**
   * The file part supplies its own name and headers. The other three parts are named name,
   * fileName and mimeType, and the fileName part carries the uploadChannel argument.
   */
  @Multipart
  @POST("/v1/upload/video/clip")
  Call<ApiResult<JsonObject>> uploadVideoClip(@Part MultipartBody.Part file, @Part("name") RequestBody fileName,
      @Part("fileName") RequestBody uploadChannel, @Part("mimeType") RequestBody mimeType);

  @POST("/v1/source/upload/lists")
  @FormUrlEncoded
  Observable<ApiResult<PagedResult<UploadVideoModel>>> getUploadVideoList(@Field("count") int count,
      @Field("index") int index);
}
