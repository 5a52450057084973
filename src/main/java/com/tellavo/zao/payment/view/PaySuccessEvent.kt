package com.tellavo.zao.payment.view

import com.tellavo.zao.util.event.base.BaseEvent

/** Posted after a VIP payment is confirmed: the pay channel and the bought product id. */
class PaySuccessEvent(val payType: String, val payData: String) : BaseEvent()
