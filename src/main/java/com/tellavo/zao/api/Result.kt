package com.tellavo.zao.api

sealed class Result<out R> {
    private var consumed = false

    /**
     * Returns this only on the first call and null afterwards, so a redelivered result is handled
     * once.
     */
    fun consume(): Result<R>? {
        return if (consumed) {
            null // Value has already been consumed.
        } else {
            consumed = true
            this // Intercept first call.
        }
    }


    /**
     * IDLE :初始空闲状态
     * LOADING：正在加载
     * SUCCESS: 成功
     * ERROR：错误
     */
    data class Success<out T : Any?>(val data: T?) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()

    /**
     * The timestamp keeps successive Loading values unequal.
     */
    data class Loading(val time: Long = System.currentTimeMillis()) : Result<Nothing>()

    /**
     * 初始化状态不携带数据
     */
    class Idle : Result<Nothing>()
}
