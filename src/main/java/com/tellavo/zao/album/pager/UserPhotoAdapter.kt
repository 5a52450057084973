/*
 * Shows one ClipInfo as a grid cell with a cover image, a selection box, a GIF tag and a lock
 * icon. bindView draws the whole cell, and bindPayloads applies partial updates keyed by Int
 * payload codes. Clips that need a face crop are never loaded in bindView: payload 0 runs a
 * background task that downloads the image, cuts out a region around the face box and stores it in
 * the shared LruCache under the clip's url. Selection state lives in the companion object, so
 * every instance reads the same flag and lists. Locked clips show a blurred copy of the image.
 */
package com.tellavo.zao.album.pager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.LruCache
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tellavo.zao.R
import com.tellavo.zao.image.GlideHelper
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerItem
import com.tellavo.zao.ui.custom.ImageBlur
import com.tellavo.zao.util.CommonUtil
import com.tellavo.zao.util.DrawableUtils
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.video.bean.ClipInfo
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementViewHolder
import com.mm.util.task.AsyncTaskUtils
import java.io.File

class UserPhotoAdapter(val userPhotoInfo: ClipInfo) : BaseRecyclerItem<UserPhotoAdapter.ViewHolder>() {
  companion object {
    /**
     * Shared by all items; setting it does not rebind anything, so callers must refresh the list
     * themselves.
     */
    private var selectMode = false
    /**
     * Without a sizeOf override the limit counts entries, so at most 10 bitmaps are kept, keyed by
     * url.
     */
    val bitmapCache = LruCache<String, Bitmap?>(10)
    /**
     * Nothing in this class adds to or removes from these lists; the getters return the lists
     * themselves, so changes made through them are seen by every item.
     */
    private val selectedPaths = ArrayList<String>()
    private val selectedIds = ArrayList<Int>()

    fun isSelectMode(): Boolean = selectMode

    fun setSelectMode(mode: Boolean) {
      selectMode = mode
    }

    /** Video ids of the selected items; deleting sends them joined with commas. */
    fun selectedPaths(): ArrayList<String> = selectedPaths

    /**
     * Returns the same list object held as selectedIds; bindView never reads it.
     */
    fun selectedPositions(): ArrayList<Int> = selectedIds
  }

  override fun getLayout(): Int {
    return R.layout.listitem_user_photo
  }

  override fun getChangeCallback(): CementAdapter.IViewHolderCreator<ViewHolder> {
    return ViewHolderCreator
  }

  override fun getLabel(): String {
    // Throws if the clip has no id.
    return userPhotoInfo.id!!
  }

  /**
   * Payloads are applied in order, so a later code overrides an earlier one. Non-Int payloads are
   * ignored, and a null list throws. Code 0 loads the crop, 1 and 2 enter and leave select mode,
   * and 3 and 4 check and uncheck the box.
   */
  override fun bindPayloads(holder: ViewHolder, payloads: MutableList<Any>?) {
    payloads!!.forEach {
      if (it is Int) {
        when (it) {
          0 -> {
            if (userPhotoInfo.needCrop() && userPhotoInfo.framesRect != null) {
              val clipFaceBox: List<Float> = userPhotoInfo.framesRect!!
              if (clipFaceBox.isNotEmpty()) {
                val bitmap = bitmapCache[userPhotoInfo.url]
                // If a usable cropped bitmap is already cached, nothing is done here.
                if (bitmap == null || bitmap.isRecycled) {
                  // The ClipInfo hashCode is the task key, so unbindView can cancel this task with
                  // the same value.
                  val params = getPhotoHash()
                  AsyncTaskUtils.execute(params, object : AsyncTaskUtils.AsyncTaskBase<String, Void, Bitmap>("") {
                    override fun doInBackground(vararg p0: String?): Bitmap? {
                      // download the original image, then crop the face region from it
                      val file: File? = GlideHelper.with(holder.ivCover.context)
                        .downloadOnly().load(userPhotoInfo.url).submit().get()
                      // decode returns null on any exception, so a failed crop falls through to
                      // the uncropped fallback in onPostExecute.
                      if (file != null && file.exists()) {
                        return decode(file.path, userPhotoInfo.framesRect!!)
                      }
                      return null
                    }

                    override fun onPostExecute(bitmap: Bitmap?) {
                      if (bitmap == null) {
                        // Falls back to the whole, uncropped image and leaves the cache empty.
                        ImageLoader.fromUrl(userPhotoInfo.url).into(holder.ivCover)
                        return
                      }
                      // Cached by url, so any item with the same url reuses this bitmap.
                      bitmapCache.put(userPhotoInfo.url, bitmap)
                      holder.ivCover.setImageBitmap(bitmap)
                    }

                    override fun onError(e: Exception) {
                      super.onError(e)
                      ImageLoader.fromUrl(userPhotoInfo.url).into(holder.ivCover)
                    }
                  })
                }
              }
            }
          }
          1 -> {
            // Entering select mode hides the GIF tag and shows an unchecked box.
            holder.gifTag.visibility = View.GONE
            holder.selectBox.visibility = View.VISIBLE
            holder.selectBox.isSelected = false
          }
          2 -> {
            // Leaving select mode restores the GIF tag according to isGif.
            if (userPhotoInfo.isGif) {
              holder.gifTag.visibility = View.VISIBLE
            } else {
              holder.gifTag.visibility = View.GONE
            }
            holder.selectBox.visibility = View.GONE
            holder.selectBox.isSelected = false
          }
          3 -> {
            holder.selectBox.visibility = View.VISIBLE
            holder.selectBox.isSelected = true
          }
          4 -> {
            holder.selectBox.visibility = View.VISIBLE
            holder.selectBox.isSelected = false
          }
        }
      }
    }
  }

  override fun bindView(holder: ViewHolder) {
    if (selectMode) {
      holder.selectBox.visibility = View.VISIBLE
      // The box is checked when the clip's videoid is in selectedPaths.
      holder.selectBox.isSelected = selectedPaths.contains(userPhotoInfo.videoid)
    } else {
      holder.selectBox.visibility = View.GONE
    }
    if (userPhotoInfo.isUnlocked()) {
      holder.lockIcon.visibility = View.GONE
      val clipFaceBox = userPhotoInfo.framesRect
      // Crop clips only show the cached bitmap or a random-colour placeholder. The early returns
      // skip the GIF tag and loadImage, so the cover changes only when payload 0 runs.
      if (userPhotoInfo.needCrop() && clipFaceBox != null && clipFaceBox.isNotEmpty()) {
        val bitmap = bitmapCache[userPhotoInfo.url]
        if (bitmap == null || bitmap.isRecycled) {
          holder.ivCover.setImageDrawable(ColorDrawable(CommonUtil.getRandomColor()))
          return
        }
        holder.ivCover.setImageBitmap(bitmap)
        return
      }
      if (userPhotoInfo.isGif) {
        holder.gifTag.background = DrawableUtils.createRoundedDrawable(
          ViewUtils.dpToPx(40f),
          Color.parseColor("#64000000")
        )
        holder.gifTag.visibility = View.VISIBLE
      } else {
        holder.gifTag.visibility = View.GONE
      }
      CommonUtil.loadImage(userPhotoInfo.thumbnail, userPhotoInfo.url, holder.ivCover)
    } else {
      // Both listener callbacks return true, which tells Glide not to set the resource on the
      // target itself. On failure the view keeps its current image, and on success only the
      // blurred bitmap is shown.
      holder.lockIcon.visibility = View.VISIBLE
      Glide.with(holder.ivCover)
        .asBitmap()
        .load(userPhotoInfo.url)
        .listener(object : RequestListener<Bitmap> {
          override fun onLoadFailed(
            e: GlideException?, model: Any,
            target: Target<Bitmap>, isFirstResource: Boolean
          ): Boolean {
            return true
          }

          override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: Target<Bitmap>,
            dataSource: DataSource,
            isFirstResource: Boolean
          ): Boolean {
            val finalBitmap =
              ImageBlur.blurBitmap(holder.itemView.context, resource, 25f)
            holder.ivCover.setImageBitmap(finalBitmap)
            return true
          }
        })
        .into(holder.ivCover)
    }
  }

  /**
   * Stops the crop task started under the same hash key, then clears the cover.
   */
  override fun unbindView(holder: ViewHolder) {
    AsyncTaskUtils.cancel(getPhotoHash())
    ImageLoader.clear(holder.ivCover)
  }

  // Decodes a square region, as large as the image's shorter side, centered on the face box.
  private fun decode(path: String, clipFaceBox: List<Float>): Bitmap? {
    var decoder: BitmapRegionDecoder? = null
    try {
      decoder = BitmapRegionDecoder.newInstance(path, false)
      val originWidth = decoder.width
      val originHeight = decoder.height
      // framesRect is given as [left, top, right, bottom] in the clip's width and height, so it is
      // rescaled to the decoded file's real size.
      val widthRatio: Float = originWidth * 1f / userPhotoInfo.width
      val heightRatio: Float = originHeight * 1f / userPhotoInfo.height
      val rect = listOf(
        clipFaceBox[0] * widthRatio,
        clipFaceBox[1] * heightRatio,
        clipFaceBox[2] * widthRatio,
        clipFaceBox[3] * heightRatio
      )
      val size = if (originWidth > originHeight) originHeight else originWidth
      val halfWidth = (rect[2] - rect[0]) / 2
      val halfHeight = (rect[3] - rect[1]) / 2
      val decodeOptions = BitmapFactory.Options()
      // Example: a 1000x800 file with a 500x400 clip gives both ratios 2. Box [100,50,200,150]
      // becomes [200,100,400,300] and size is 800. Then left is 300-400=-100, clamped to 0, and
      // top is 200-400=-200, clamped to 0. Right is 700 and bottom is 600, so Rect(0,0,700,600) is
      // decoded. Clamping trims the region rather than shifting it, and size / 2 is integer
      // division.
      val left = (rect[0] + halfWidth - size / 2).toInt()
      val l = if (left < 0) 0 else left
      val top = (rect[1] + halfHeight - size / 2).toInt()
      val t = if (top >= 0) top else 0
      val right = (rect[2] - halfWidth + size / 2).toInt()
      val r = if (right <= originWidth) right else originWidth
      val bottom = (rect[3] - halfHeight + size / 2).toInt()
      val b = if (bottom > originHeight) originHeight else bottom
      return decoder.decodeRegion(Rect(l, t, r, b), decodeOptions)
    } catch (e: Exception) {
      // Catches any failure, such as an unreadable file, a short framesRect or an empty rect.
      return null
    } finally {
      // The decoder is released on every path; the returned bitmap does not depend on it.
      decoder?.recycle()
    }
  }

  private fun getPhotoHash(): Int {
    return userPhotoInfo.hashCode()
  }

  /**
   * Stateless, so one instance serves all items.
   */
  private object ViewHolderCreator : CementAdapter.IViewHolderCreator<ViewHolder> {
    override fun create(view: View): ViewHolder {
      return ViewHolder(view)
    }
  }

  /**
   * Looks up the views once for each inflated cell, so binds reuse the references.
   */
  class ViewHolder(itemView: View) : CementViewHolder(itemView) {
    val ivCover: ImageView = itemView.findViewById(R.id.iv_cover)
    val selectBox: ImageView = itemView.findViewById(R.id.item_select)
    var gifTag: TextView = itemView.findViewById(R.id.tv_gif_tag)
    var lockIcon: ImageView = itemView.findViewById(R.id.iv_lock)
  }
}
