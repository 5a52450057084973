/*
 * Gson payload holding the user's VIP status and the products to display, both nullable.
 */
package com.tellavo.zao.payment.model

import com.google.gson.annotations.SerializedName

data class UserProductConfig constructor(
  @SerializedName("vip_info")
  var vipInfo: UserVipInfo?,
  @SerializedName("show_products")
  var products: List<UserProduct>?
)
