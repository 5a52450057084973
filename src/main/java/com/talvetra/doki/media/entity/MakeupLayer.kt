/*
 * Plain mutable holder for one makeup layer's settings; maxValue defaults to 1.
 */
package com.talvetra.doki.media.entity

class MakeupLayer {
    var id: String = ""
    var name: String = ""
    var value: Float = 0F
    var path: String = ""
    var metaData: MakeMetaData? = null
    var maxValue: Float = 1f
}
