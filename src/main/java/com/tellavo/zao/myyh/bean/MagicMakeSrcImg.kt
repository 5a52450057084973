/*
 * Describes one source image by URI, hash, display URL, identifier and optional crop rectangle,
 * and moves it between components in two ways. The Parcelable path writes the five fields in a
 * fixed order that CREATOR reads back in the same order. The companion's JSON path flattens each
 * image into a string-to-string map and stores a whole SparseArray as a map from stringified int
 * keys to those per-image JSON strings, so each entry is encoded twice.
 */
package com.tellavo.zao.myyh.bean

import android.graphics.RectF
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.SparseArray
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

data class MagicMakeSrcImg(
    @SerializedName("uri")
    val uri: Uri?,
    @SerializedName("md5")
    val md5: String?,
    @SerializedName("display_url")
    val url: String?,

    /**
     * 标识id
     */
    @SerializedName("guid")
    val guid: String,

    /**
     * 截图坐标
     */
    @SerializedName("rect")
    val cropRect: RectF?
) : Parcelable {

    companion object {
        val EMPTY = MagicMakeSrcImg(null, null, null, "", null)

        @JvmField
        val CREATOR: Parcelable.Creator<MagicMakeSrcImg> = object : Parcelable.Creator<MagicMakeSrcImg> {
            override fun createFromParcel(parcel: Parcel): MagicMakeSrcImg {
                // Reads fields in exactly the order writeToParcel writes them, so reordering
                // either side would misassign values; guid is asserted non-null because
                // writeToParcel always writes the non-null guid.
                return MagicMakeSrcImg(
                    parcel.readParcelable(MagicMakeSrcImg::class.java.classLoader),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readParcelable(MagicMakeSrcImg::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<MagicMakeSrcImg?> {
                return arrayOfNulls(size)
            }
        }

        val codec = Gson()

        /**
         * Builds the map by hand, so the SerializedName keys are not used: the URL goes under url
         * and the rectangle under crop_rect as its own nested JSON string, and null fields are
         * left out.
         */
        fun getJson(magicMakeSrcImg: MagicMakeSrcImg): String {
            val temp = HashMap<String, String>()
            magicMakeSrcImg.uri?.let {
                temp["uri"] = it.toString()
            }
            magicMakeSrcImg.md5?.let {
                temp["md5"] = it
            }
            magicMakeSrcImg.url?.let {
                temp["url"] = it
            }
            temp["guid"] = magicMakeSrcImg.guid
            magicMakeSrcImg.cropRect?.let {
                temp["crop_rect"] = codec.toJson(it)
            }
            return codec.toJson(temp)
        }

        private fun parseJson(json: String): MagicMakeSrcImg? {
            // The return inside runCatching leaves parseJson directly, and any parse failure falls
            // through to null.
            runCatching {

                val temp = codec.fromJson<HashMap<String, String>>(json, object : TypeToken<HashMap<String, String>>() {}.type)

                val uri = temp["uri"]?.let { Uri.parse(it) }
                val md5 = temp["md5"]
                val url = temp["url"]
                // A missing guid becomes an empty string because the field is non-null.
                val guid = temp["guid"] ?: ""
                val rect = temp["crop_rect"]?.let { codec.fromJson(it, RectF::class.java) }

                return MagicMakeSrcImg(uri, md5, url, guid, rect)
            }
            return null
        }

        fun parseCollectionToSparseArray(json: String): SparseArray<MagicMakeSrcImg> {
            val sp = SparseArray<MagicMakeSrcImg>()
            // A non-numeric key makes toInt throw, and any exception clears everything parsed so
            // far; only entries for which parseJson returns null are skipped one by one.
            try {
                val temp = codec.fromJson<HashMap<String, String>>(json, object : TypeToken<HashMap<String, String>>() {}.type)
                for ((key, value) in temp) {
                    val k = key.toInt()
                    val v = parseJson(value) ?: continue
                    sp.put(k, v)
                }
            } catch (throwable: Throwable) {
                sp.clear()
            }
            return sp
        }

        fun getCollectionJson(data: SparseArray<MagicMakeSrcImg>): String {
            val temp = HashMap<String, String>()
            for (i in 0 until data.size()) {
                val key = data.keyAt(i)
                val value = data.valueAt(i)
                // For example, key 3 holding an image with guid a becomes the entry "3" mapped to
                // the string {"guid":"a"}.
                temp[key.toString()] = getJson(value)
            }
            val type = object : TypeToken<HashMap<String, String>>() {}.type
            return codec.toJson(temp, type)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
        parcel.writeString(md5)
        parcel.writeString(url)
        parcel.writeString(guid)
        parcel.writeParcelable(cropRect, flags)
    }
}
