/*
 * Account binding state as parsed by Gson; only phone binding is exposed.
 */
package com.tellavo.zao.models.account

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AccountBind : Serializable {
    @SerializedName("phone")
    private var phone: BindItem? = null

    /**
     * True only when a phone entry exists and its status is exactly 1.
     */
    val isPhoneBind: Boolean
        get() = phone?.run { status == 1 } ?: false

    class BindItem : Serializable {
        @SerializedName("status")
        var status: Int = 0
    }
}
