/*
 * Retrofit service for the current user's base data and for a batch lookup of user profiles.
 */
package com.tellavo.zao.api2;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.PagedResult;
import com.tellavo.zao.models.account.PersonalData;
import com.tellavo.zao.models.account.User;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserApi {

  @POST("/v1/user/my/base")
  Observable<ApiResult<PersonalData>> getPersonalData();

  /**
   * All ids go in the single remoteids field, formatted by the caller.
   */
  @POST("/v1/user/profile/batch")
  @FormUrlEncoded
  Call<ApiResult<PagedResult<User>>> getUserProfiles(@Field("remoteids") String idList);
}
