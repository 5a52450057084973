/*
 * Ignores any ApiResult it receives; the shared instance is a do-nothing success handler for
 * subscriptions.
 */
package com.tellavo.zao.ui.share.presenter

import com.tellavo.zao.api.ApiResult
import io.reactivex.functions.Consumer

internal class EmptyConsumer : Consumer<ApiResult<Any>> {
    override fun accept(jsonArrayApiResult: ApiResult<Any>) {
    }

    companion object {
        val instance = EmptyConsumer()
    }
}
