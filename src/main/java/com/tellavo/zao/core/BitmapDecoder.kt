package com.tellavo.zao.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Decoding of image uris (through the content resolver) and a lifecycle-bound countdown.
 */
object BitmapDecoder {

    /**
     * Decodes the uri with the given options; with inJustDecodeBounds only the options' out
     * fields are filled and null comes back.
     */
    @JvmStatic
    fun decode(uri: Uri, context: Context, options: BitmapFactory.Options): Bitmap? {
        return context.contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, options)
        }
    }

    /** True when the uri can be read and holds an image with a size. */
    @JvmStatic
    fun isDecodable(uri: Uri): Boolean {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        runCatching { decode(uri, AppDirs.getApplication(), options) }
        return options.outWidth > 0 && options.outHeight > 0
    }

    @JvmStatic
    fun canDecode(uri: Uri): Boolean = isDecodable(uri)

    /**
     * Calls onTick with 0 until count - 1, one every intervalMs on the main thread, then onFinish.
     * A cancelled or failed countdown calls onError instead. It stops with the lifecycle.
     */
    @JvmStatic
    fun countdown(lifecycle: Lifecycle, intervalMs: Long, count: Int, onTick: (Int) -> Unit,
                  onError: (Throwable) -> Unit, onFinish: () -> Unit): Job {
        return lifecycle.coroutineScope.launch(Dispatchers.Main) {
            try {
                for (i in 0 until count) {
                    onTick(i)
                    delay(intervalMs)
                }
            } catch (e: CancellationException) {
                onError(e)
                throw e
            } catch (t: Throwable) {
                onError(t)
                return@launch
            }
            onFinish()
        }
    }
}
