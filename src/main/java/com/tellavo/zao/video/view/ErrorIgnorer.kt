package com.tellavo.zao.video.view

import d.a.d.d_2

internal class ErrorIgnorer<T> : d_2<Throwable> {

    override fun a(t: Throwable) {
        // Do nothing.
    }

    companion object {
        /**
         * One shared instance. It holds no state, so it serves every caller.
         */
        val IGNORER = ErrorIgnorer<Any>()
    }
}
