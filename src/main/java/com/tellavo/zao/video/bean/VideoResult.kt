/*
 * Holds a result kind code, an untyped payload and optional extra data.
 */
package com.tellavo.zao.video.bean

class VideoResult(val kind: Int, val payload: Any?, private val extra: Any? = null) {
    companion object {
    }

}
