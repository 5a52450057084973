/*
 * Names each layout source, each holding the lowercase string it stands for.
 */
package com.tellavo.zao.myyh.bean

enum class MagicImgLayoutSource(val source: String) {
    SUBLIST("sublist"),
    RECOMMEND("recommend"),
    INNER_LIST("inner_list")
}
