/*
 * A VIP feature to list, made of a drawable resource id and a display name.
 */
package com.tellavo.zao.payment.model

data class VipFunction constructor(
  val vipFuncIcon: Int,
  val vipFuncName: String
)
