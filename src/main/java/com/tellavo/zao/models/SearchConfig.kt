/*
 * Gson model for search settings, with a placeholder text and a recommend list kept separately
 * under the gif and video keys.
 */
package com.tellavo.zao.models

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

class SearchConfig {
  @SerializedName("gif")
  var gifConfig: SingleConfig? = null
  @SerializedName("video")
  var videoConfig: SingleConfig? = null

  @Keep
  class SingleConfig {
    @SerializedName("placeholder")
    var placeHolder: String? = null
    @SerializedName("recommend")
    var recommend: List<String>? = null
  }
}
