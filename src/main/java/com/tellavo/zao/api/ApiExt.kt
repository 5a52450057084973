/*
 * Coroutine helpers that run an ApiResult call on the IO dispatcher and report it into a
 * MutableLiveData as Result states. Data from block goes into Result.Success, cancellation becomes
 * Result.Idle and any other exception becomes Result.Error.
 */
package com.tellavo.zao.api

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun <T> apiCall(block: suspend () -> ApiResult<T>, result: MutableLiveData<Result<T>>) {
    withContext(Dispatchers.IO) {
        // postValue is needed because this runs off the main thread; observers see Loading before
        // the outcome.
        result.postValue(Result.Loading())
        try {
            result.postValue(Result.Success(block().data))
        } catch (e: CancellationException) {
            result.postValue(Result.Idle())
        } catch (e: Exception) {
            result.postValue(Result.Error(e))
        }
    }
}

/**
 * Fetches once, then keeps fetching again while [predicate] holds for the latest data,
 * waiting [delayMillis] before each new check.
 */
suspend fun <T> apiCallCheck(block: suspend () -> ApiResult<T>, predicate: (T) -> Boolean, delayMillis: Long, result: MutableLiveData<Result<T>>) {
    withContext(Dispatchers.IO) {
        Result.Loading()
        try {
            var res = block().data
            result.postValue(Result.Success(res))

            // Repeats until predicate is false for the latest data; an exception from block ends
            // the loop as Error.
            while (predicate(res)) {
                delay(delayMillis)
                if (predicate(res)) {
                    res = block().data
                    result.postValue(Result.Success(res))
                }
            }
        } catch (e: CancellationException) {
            result.postValue(Result.Idle())
        } catch (e: Exception) {
            result.postValue(Result.Error(e))
        }
    }
}
