package com.tellavo.zao.common

import io.reactivex.Observable

/** Waits for the first item of [observable] on the calling (background) thread; errors are thrown. */
fun <T> awaitResult(observable: Observable<T>): T? = observable.blockingFirst()
