/*
 * Holds a nullable video id, owner id and title, with a readable toString.
 */
package com.tellavo.zao.album.model

data class AlbumProfile(
    val videoid: String?,
    val ownerid: String?,
    val title: String?
){
    override fun toString(): String {
        return "AlbumProfile(videoid=$videoid, ownerid=$ownerid, title=$title)"
    }
}
