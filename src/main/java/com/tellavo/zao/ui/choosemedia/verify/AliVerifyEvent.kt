/*
 * Marker event with no data, posted when the user chooses to go verify.
 */
package com.tellavo.zao.ui.choosemedia.verify

import com.tellavo.zao.util.event.base.BaseEvent

class AliVerifyEvent : BaseEvent()
