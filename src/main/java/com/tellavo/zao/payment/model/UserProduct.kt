/*
 * Gson model of one offered product, where prices, duration and unit arrive as strings and are
 * shown as given, and old_price is optional.
 */
package com.tellavo.zao.payment.model

import com.google.gson.annotations.SerializedName

data class UserProduct constructor(
  @SerializedName("product_id")
  var productId: String?,
  @SerializedName("old_price")
  var oldPrice: String?,
  @SerializedName("new_price")
  var newPrice: String?,
  @SerializedName("time")
  var time: String?,
  @SerializedName("unit")
  var timeUnit: String?,
  @SerializedName("is_sub")
  private var isSub: Int,
  @SerializedName("icon_desc")
  var iconDesc: String?
)
