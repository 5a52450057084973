/*
 * Prints the stack trace of any Throwable it receives; the shared instance serves as a
 * subscription error handler.
 */
package com.tellavo.zao.ui.share.presenter

import io.reactivex.functions.Consumer

internal class ErrorPrinter : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }

    companion object {
        val instance = ErrorPrinter()
    }
}
