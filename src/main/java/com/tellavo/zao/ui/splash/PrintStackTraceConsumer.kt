/*
 * Error handler that prints each received throwable's stack trace and does nothing else.
 */
package com.tellavo.zao.ui.splash

import io.reactivex.functions.Consumer

internal object PrintStackTraceConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
