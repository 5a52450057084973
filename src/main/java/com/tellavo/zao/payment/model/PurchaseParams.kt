/*
 * Pairs a payment channel with the id of the product to buy.
 */
package com.tellavo.zao.payment.model

data class PurchaseParams constructor(
  val channel: String,
  val productId: String
)
