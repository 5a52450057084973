package com.tellavo.zao.ui.share.presenter

import com.tellavo.zao.api.ApiResult
import io.reactivex.functions.Consumer
import org.json.JSONArray

/**
 * Discards share-report responses. It holds no state, so one shared instance is enough.
 */
internal class EmptyConsumer : Consumer<ApiResult<JSONArray>> {
    override fun accept(jsonArrayApiResult: ApiResult<JSONArray>?) {
    }

    companion object {
        val instance = EmptyConsumer()
    }
}
