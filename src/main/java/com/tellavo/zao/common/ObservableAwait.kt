package com.tellavo.zao.common

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Suspends until the observable (run on the io scheduler) gives its first item, which is
 * returned; null when it completes empty. An error is thrown to the caller.
 */
suspend fun <T> Observable<T>.awaitObservable(): T? = suspendCancellableCoroutine { cont ->
    val disposable: Disposable = subscribeOn(Schedulers.io())
        .firstElement()
        .subscribe({ cont.resume(it) }, { cont.resumeWithException(it) }, { cont.resume(null) })
    cont.invokeOnCancellation { disposable.dispose() }
}
