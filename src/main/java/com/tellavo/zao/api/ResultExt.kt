/*
 * Yields Success data, or fallback for any other state or null data.
 */
package com.tellavo.zao.api

fun <T> Result<T>.successOr(fallback: T): T {
    return (this as? Result.Success<T>)?.data ?: fallback
}
