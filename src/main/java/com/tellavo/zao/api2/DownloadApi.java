/*
 * Retrofit service that streams a file from a URL given per call, which is either absolute or
 * resolved against the base URL.
 */
package com.tellavo.zao.api2;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadApi {

  /**
   * The caller must read and close the unbuffered body.
   */
  @Streaming
  @GET
  @Headers("Content-Type: application/octet-stream")
  Call<ResponseBody> downloadFileStreamed(@Url String fileUrl);

  @Streaming
  @GET
  Call<ResponseBody> downloadFile(@Url String fileUrl);
}
