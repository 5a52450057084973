package com.tellavo.zao.common

/**
 * A main tab page that scrolls its list back to the top when its tab is tapped again.
 */
interface IScrollToTop {
    fun scrollToTop()
}
