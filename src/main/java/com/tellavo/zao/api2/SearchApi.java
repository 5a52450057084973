/*
 * Retrofit service for a paged gif-clip search and a search-config pull.
 */
package com.tellavo.zao.api2;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.PagedResult;
import com.tellavo.zao.common.bean.SearchConfig;
import com.tellavo.zao.models.GifClip;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SearchApi {

  /**
   * Without a leading slash, this path resolves against the base URL's path, while the config path
   * below starts at the host root.
   */
  @POST("v1/search/gifclip/index")
  @FormUrlEncoded
  Observable<ApiResult<PagedResult<GifClip>>> searchGifClips(@Field("search") String query,
      @Field("search_type") int type);

  @POST("/v1/search/config/pull")
  Flowable<ApiResult<SearchConfig>> getSearchConfig();
}
