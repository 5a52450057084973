package com.tellavo.zao.api

import androidx.lifecycle.Observer
import com.tellavo.zao.mvp.BaseSubscriber

/**
 * Passes each result once to the matching callback; errors are also sent to the
 * global error handler unless they are an [ApiException] with code 1005.
 */
class ResultObserver<T>(private val onSuccess: (Result.Success<T>) -> Unit,
                        private val onLoading: ((Result.Loading) -> Unit)? = null,
                        private val onError: ((Result.Error) -> Unit)? = null,
                        private val showErrors: Boolean = true) : Observer<Result<T>> {
    override fun onChanged(value: Result<T>?) {
        // A result that was already consumed becomes null, matches no branch, and is ignored.
        val result = value?.consume()
        when(result){
            is Result.Success -> {
                onSuccess(result)
            }
            is Result.Loading -> {
                onLoading?.invoke(result)
            }
            is Result.Error -> {
                onError?.invoke(result)
                // Errors with code 1005 go only to onError and skip the global handler.
                if (!(result.exception is ApiException && result.exception.code == 1005)) {
                    BaseSubscriber.ErrorHandler.handleError(result.exception)
                }
            }
            is Result.Idle -> {

            }
            null -> {
            }
        }
    }

}
