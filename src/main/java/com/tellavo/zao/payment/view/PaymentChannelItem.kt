/*
 * An event object holding a payment channel string and a product id.
 */
package com.tellavo.zao.payment.view

import com.tellavo.zao.util.event.base.BaseEvent

class PaymentChannelItem(private val channel: String, val productId: String) : BaseEvent()
