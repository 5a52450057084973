/*
 * Holds a Gson-mapped clip with an id, a title and a list of covers read from the square_cover
 * key.
 */
package com.tellavo.zao.models.im

import com.tellavo.zao.models.GifSquareCover
import com.google.gson.annotations.SerializedName

class ShareClipGifModel(
        var id: String? = null,
        var title: String? = null,
        @SerializedName("square_cover")
        var squareCovers: List<GifSquareCover>? = null
)
