package com.tellavo.zao.common

import io.reactivex.Observable

/**
 * Suspends until [observable] (run on the io scheduler) gives its first item; its error is thrown
 * here (see [awaitObservable]).
 */
suspend fun <T> awaitResult(observable: Observable<T>): T? = observable.awaitObservable()
