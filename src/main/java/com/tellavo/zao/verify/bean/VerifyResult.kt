/*
 * Holds the server's verify outcome and message.
 */
package com.tellavo.zao.verify.bean

import com.google.gson.annotations.SerializedName

data class VerifyResult(
    @SerializedName("message")
    var message: String?,
    @SerializedName("is_success")
    var isSuccess: Int
)
{
    /**
     * Only the value 1 counts as success; 0 or any other number is failure.
     */
    fun isSucceeded():Boolean{
        return isSuccess == 1
    }
}
