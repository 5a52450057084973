package com.tellavo.zao.data

/**
 * A plain list of items handed to a presenter as one loaded page.
 */
class ListData<T> {
    var lists: List<T>? = null
}
