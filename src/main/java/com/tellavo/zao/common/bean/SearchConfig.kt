/*
 * Holds the search setup that Gson parses from the search-config response, with one SingleConfig
 * each for the video and gif searches. Each SingleConfig carries the texts a search box shows and
 * its suggestion lists, and getDefaultStr picks the default query text from them.
 */
package com.tellavo.zao.common.bean

import android.text.TextUtils
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

class SearchConfig {
    @SerializedName("video")
    var video: SingleConfig? = null
    @SerializedName("gif")
    var gif: SingleConfig? = null

    @Keep
    class SingleConfig {
        @SerializedName("title")
        var title: String? = null
        @SerializedName("placeholder")
        var placeHolder: String? = null
        @SerializedName("default")
        var default: String? = null
        @SerializedName("prefix")
        var prefix: String? = null
        /**
         * Filled from the JSON key recent, while the recommend key fills recommendWithGotoList
         * below.
         */
        @SerializedName("recent")
        var recommend: List<String>? = null
        @SerializedName("recommend")
        var recommendWithGotoList: List<RecommendWithGoto>? = null

        /**
         * Falls back to placeHolder when default is null or empty, and throws if placeHolder is
         * null too. A null prefix is treated as empty before default.
         */
        fun getDefaultStr(): String {
            return if (TextUtils.isEmpty(default)) {
                placeHolder!!
            } else {
                (prefix ?: "") + default
            }
        }

        /**
         * One recommend entry: a display name with an id and a goto value, each left null when its
         * key is absent.
         */
        @Keep
        class RecommendWithGoto {
            @SerializedName("name")
            var name: String? = null
            @SerializedName("id")
            var id: String? = null
            @SerializedName("goto")
            var goto: String? = null
        }
    }
}
