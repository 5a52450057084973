/*
 * Fragment base class that clears its cache map each time its view is destroyed.
 */
package com.tellavo.zao.ui.base

abstract class BaseMakeFragment : BaseFragment() {
    private var cache: HashMap<*, *>? = null

    fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    companion object
}
