/*
 * Maps type strings to enum values, each with a statistic label; getType scans all values in order
 * and returns null for an unknown string.
 */
package com.tellavo.zao.myyh.bean

enum class MagicImgType(val type: String, val statisticType: String) {
    DANCE_2D("dance", "pic"),
    DANCE_3D("3d_dance", "3d"),
    MYYH("myyh", "myyh");

    companion object {
        fun getType(type: String): MagicImgType? {
            for (item in values()) {
                if (item.type == type) {
                    return item
                }
            }
            return null
        }
    }

}
