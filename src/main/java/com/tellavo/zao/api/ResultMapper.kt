/*
 * Rx mapping function that unwraps an ApiResult to its data, throwing ApiException with its code,
 * message and dialog when unsuccessful.
 */
package com.tellavo.zao.api

import io.reactivex.functions.Function

class ResultMapper<T> : Function<Any, T> {
    override fun apply(value: Any): T {
        return unwrap(value as ApiResult<T>)
    }

    fun unwrap(result: ApiResult<T>): T {
        if (result.isSuccess()) {
            return result.data
        } else {
            throw ApiException(result.code, result.message, result.dialog)
        }
    }
}
