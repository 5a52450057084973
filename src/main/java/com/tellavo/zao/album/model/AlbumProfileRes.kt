/*
 * Wraps a nullable list of AlbumProfile entries, and toString prints the whole list.
 */
package com.tellavo.zao.album.model

data class AlbumProfileRes(val lists: List<AlbumProfile>?){
    override fun toString(): String {
        return "AlbumProfileRes(lists=$lists)"
    }
}
