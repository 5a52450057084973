package com.tellavo.zao.core

import kotlin.coroutines.Continuation

/** [Continuation] that hands a successful value to [onSuccess] and an exception to [onFailure]. */
abstract class ResultCallback<T> : Continuation<T> {
    /**
     * A failed result goes only to onFailure. A successful result goes only to onSuccess, and a
     * null value is passed through unchanged.
     */
    override fun resumeWith(result: Result<T>) {
        val ex = result.exceptionOrNull()
        if (ex != null) onFailure(ex) else onSuccess(result.getOrNull() as T)
    }

    abstract fun onSuccess(result: T)
    abstract fun onFailure(throwable: Throwable)
}
