/*
 * An IOException that also exposes a numeric error code, the message and optional DialogInfo to
 * callers.
 */
package com.tellavo.zao.api

import java.io.IOException

class ApiException(code: Int, msg: String? = null, dialogInfo: DialogInfo? = null, cause: Throwable? = null) :
    IOException(msg) {

    val code = code
    val errorMessage :String? = msg

    var response: DialogInfo? = dialogInfo
        private set

    private val originalCause: Throwable? = cause

}
