/*
 * Keeps the GIF search history and a search type for each keyword, and runs paged GIF searches for
 * the view. The history is stored as one comma-joined string in user storage. Reading
 * searchHistory parses that string and fills searchTypes, which setSearchType, getSearchType and
 * saveSearchHistory then use. Saving before any read therefore writes bare keywords, unless
 * setSearchType was called for them. Types are kept as the strings "1", "2" or "3", with 1 as the
 * fallback. Search results and failures reach the view only while the view is still referenced.
 */
package com.tellavo.zao.gif.presenter

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import com.tellavo.zao.api.PagedResult
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.ApiResultCallback
import com.tellavo.zao.api2.SearchApi
import com.tellavo.zao.common.presenter.SearchConfigPresenter
import com.tellavo.zao.gif.contract.GifContract.GifPresenterContract
import com.tellavo.zao.gif.contract.GifContract.GifViewContract
import com.tellavo.zao.models.GifClip
import com.tellavo.zao.storage.prefs.KvStorage

class GifSearchPresenterImpl(view: GifViewContract, lifecycle: Lifecycle)
    : SearchConfigPresenter<GifViewContract>(view, lifecycle), GifPresenterContract {

    /**
     * Maps each keyword to its type string in insertion order; entries are only added or
     * overwritten here and are never removed.
     */
    private var searchTypes: LinkedHashMap<String, String> = LinkedHashMap()

    val searchHistory: List<String>
        get() {
            val typeHistory = KvStorage.getUserString("gif_search_history", "")

            // A missing or empty stored string yields an empty list and leaves searchTypes
            // unchanged.
            if (!TextUtils.isEmpty(typeHistory)) {
                // Entries are stored as "keyword" or "keyword_type", separated by commas
                val typeList = typeHistory!!.split(",").toMutableList()
                val result = ArrayList<String>()

                for (typeString in typeList) {
                    if (typeString.contains("_")) {
                        // Splits at the last underscore. An entry whose suffix is not a valid
                        // type is kept whole and gets type 1.
                        val key = typeString.substring(0, typeString.lastIndexOf("_"))
                        // For "cat_gif_2" the key is "cat_gif" and the value is "2". For "cat_x"
                        // the value "x" falls into the first branch below.
                        val value = typeString.substring(typeString.lastIndexOf("_") + 1)
                        if (!TextUtils.equals(value, "1") && !TextUtils.equals(value, "2") && !TextUtils.equals(value, "3")) {
                            result.add(typeString)
                            searchTypes[typeString] = "1"
                        } else {
                            result.add(key)
                            searchTypes[key] = value
                        }
                    } else {
                        result.add(typeString)
                        searchTypes[typeString] = "1"
                    }
                }

                return result
            }

            return ArrayList()
        }

    fun setSearchType(keyword: String, type: Int) {
        searchTypes[keyword] = type.toString()
    }

    /**
     * Returns "1" to "3" as an Int. An unknown keyword or any other stored value gives 1.
     */
    fun getSearchType(keyword: String): Int {
        val typeString = searchTypes[keyword]

        return if (!TextUtils.isEmpty(typeString) && (TextUtils.equals(typeString, "1") ||
                        TextUtils.equals(typeString, "2") || TextUtils.equals(typeString, "3"))) {
            typeString!!.toInt()
        } else {
            1
        }
    }

    /**
     * Keeps at most the first 10 keywords. Each one is written as keyword_type when searchTypes
     * holds a type for it, so "dog" with type 2 becomes "dog_2". An empty list clears the stored
     * history.
     */
    fun saveSearchHistory(keywords: List<String>) {
        if (keywords.isNotEmpty()) {
            var keyList = keywords
            if (keyList.size > 10) {
                keyList = keyList.subList(0, 10)
            }

            val tempList = ArrayList<String>()
            keyList.forEach {
                val type = searchTypes[it]
                if (!TextUtils.isEmpty(type)) {
                    tempList.add("${it}_$type")
                } else {
                    tempList.add(it)
                }
            }

            KvStorage.putUserValue("gif_search_history", tempList.joinToString(","))
        } else {
            KvStorage.putUserValue("gif_search_history", "")
        }
    }

    fun searchGifs(keyword: String, page: Int) {
        subscribeLegacy(ApiClient.createService(SearchApi::class.java).searchGifClips(keyword, page),
                object : ApiResultCallback<PagedResult<GifClip>>() {

                    override fun onSuccess(result: PagedResult<GifClip>) {
                        // The !! throws a NullPointerException inside the callback if the result
                        // carries no list.
                        viewReference.get()?.showClips(result.lists!!, result.emptyText)
                    }

                    override fun onFailure(code: Int, message: String?, err: Throwable?) {
                        viewReference.get()?.showEmpty()
                    }
                })
    }

    companion object
}
