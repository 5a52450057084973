package com.tellavo.zao.album.adapter

/**
 * The list item of one made album picture, as the classify-detail page names it.
 */
typealias UserPhotoItemModel = com.tellavo.zao.album.pager.UserPhotoAdapter
