/*
 * Holds a fixed integer key plus a mutable tag of any type.
 */
package com.tellavo.zao.ui.choosemedia.tag

class TagHolder(val key: Int) {

    var tag: Any? = null

    companion object
}
