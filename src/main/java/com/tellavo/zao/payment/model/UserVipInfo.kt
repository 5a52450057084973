/*
 * Gson model of VIP status, a flag plus an optional expiry string.
 */
package com.tellavo.zao.payment.model

import com.google.gson.annotations.SerializedName

data class UserVipInfo constructor(
  @SerializedName("is_vip")
  var isVip: Boolean,
  @SerializedName("expire_date")
  var expireData: String?
)
