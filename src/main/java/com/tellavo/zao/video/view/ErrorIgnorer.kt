/*
 * Error consumer that discards any Throwable; IGNORER is one shared instance to pass to
 * subscriptions.
 */
package com.tellavo.zao.video.view

import io.reactivex.functions.Consumer

internal class ErrorIgnorer<T> : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        // Do nothing.
    }

    companion object {
        val IGNORER = ErrorIgnorer<Any>()
    }
}
