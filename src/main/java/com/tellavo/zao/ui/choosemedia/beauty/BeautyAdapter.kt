/*
 * Shows a list of MediaItem rows using three holder kinds. getItemViewType returns a layout id,
 * and onCreateViewHolder inflates that id and picks the matching holder. Each holder fills its
 * views in bind and draws its selected state in showSelection from the item's checked flag. The
 * adapter keeps one selected position; a tap on another row asks the listener first and moves the
 * selection only when the listener declines. Images come from the item's own bitmap or from the
 * crop and segment bitmaps of the shared SegmentResult.
 */
package com.tellavo.zao.ui.choosemedia.beauty

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.ui.choosemedia.model.MediaItem
import com.tellavo.zao.ui.choosemedia.model.SegmentResult

class BeautyAdapter(private val context: Context,
                    private val processBmp: SegmentResult,
                    val beautyItems: MutableList<MediaItem>,
                    private val listener: ItemListener) :
    RecyclerView.Adapter<BeautyAdapter.BeautyViewHolder>() {

  /**
   * Reads the list at selectedPosition, so it needs a non-empty list; on an empty list the index
   * lookup throws.
   */
  val selectedItem: MediaItem
    get() = beautyItems[selectedPosition]

  /**
   * Starts at 0, so the first row counts as selected before any tap, whatever the items' checked
   * flags say.
   */
  private var selectedPosition: Int = 0

  interface ItemListener {
    /**
     * Returning true means the listener has handled the change, and the adapter then leaves the
     * checked flags and selectedPosition as they were.
     */
    fun onItemSelect(oldPosition: Int, newPosition: Int, item: MediaItem): Boolean
    fun onItemClick(item: MediaItem)
    fun onItemLongClick(position: Int, item: MediaItem)
  }

  /**
   * viewType is already a layout resource id, so it is inflated directly; any other id gets a
   * BeautyItemViewHolder.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BeautyViewHolder {
    val view =
        LayoutInflater.from(parent.context).inflate(viewType, parent, false)
    return when (viewType) {
      R.layout.item_beauty_make_title -> {
        MakeTitleViewHolder(view)
      }
      R.layout.item_beauty -> {
        BeautyItemViewHolder(view)
      }
      R.layout.item_beauty_make -> {
        MakeItemViewHolder(view)
      }
      else -> {
        BeautyItemViewHolder(view)
      }
    }
  }

  override fun getItemCount(): Int = beautyItems.size

  // the item's view type selects the layout: 4 title, 0/16 beauty item, 2/3 make item
  override fun getItemViewType(position: Int): Int {
    return when (beautyItems[position].viewType) {
      4 -> {
        R.layout.item_beauty_make_title
      }
      0, 16 -> {
        R.layout.item_beauty
      }
      2, 3 -> {
        R.layout.item_beauty_make
      }
      else -> {
        R.layout.item_beauty
      }
    }
  }

  override fun onBindViewHolder(holder: BeautyViewHolder, position: Int) {
    val item = beautyItems[position]
    holder.bind(item)
    holder.showSelection(item.checked)

    // position and item are captured when the row is bound. Example: selectedPosition is 2 and row
    // 5 is tapped; onItemSelect(2, 5, item) returns false; item 5 becomes checked and its
    // background shows; item 2 is unchecked; selectedPosition becomes 5.
    holder.rootLayout.setOnClickListener {
      // A tap on the row that is already selected returns early, so onItemSelect only fires for a
      // real change.
      if (selectedPosition == position) {
        return@setOnClickListener
      }
      if (!listener.onItemSelect(selectedPosition, position, item)) {
        item.checked = true
        holder.showSelection(true)
        beautyItems[selectedPosition].checked = false
        selectedPosition = position
      }
    }

    holder.rootLayout.setOnLongClickListener {
      listener.onItemLongClick(position, item)
      // Returning true consumes the long press, so no click follows it.
      true
    }
  }

  /**
   * Every layout, including the title layout, must contain rootLayout and selBgView, because both
   * lookups run when the holder is built.
   */
  abstract class BeautyViewHolder(itemView: View) :
      RecyclerView.ViewHolder(itemView) {
    val rootLayout: View = itemView.findViewById(R.id.rootLayout)
    private val selBgView: View = itemView.findViewById(R.id.selBgView)

    abstract fun bind(item: MediaItem)

    open fun showSelection(selected: Boolean) {
      selBgView.visibility = if (selected) View.VISIBLE else View.GONE
    }
  }

  inner class BeautyItemViewHolder(itemView: View) :
      BeautyViewHolder(itemView) {
    private val colorView: View = itemView.findViewById(R.id.colorView)
    private val beautyImg: ImageView = itemView.findViewById(R.id.beautyImg)
    private val segImg: ImageView = itemView.findViewById(R.id.segImg)


    /**
     * beautyImg is visible only on the selected row, so its click, and with it onItemClick, can
     * only be reached on that row.
     */
    override fun showSelection(selected: Boolean) {
      super.showSelection(selected)
      beautyImg.visibility = if (selected) View.VISIBLE else View.GONE
    }

    // type 16 shows a background colour, type 0 the cropped image, others the item's own bitmap
    override fun bind(beautyItem: MediaItem) {
      when (beautyItem.viewType) {
        16 -> {
          showColor(beautyItem)
        }
        0 -> {
          ImageLoader.fromBitmap(processBmp.cropBmp)
              .setDefaultCorners()
              .into(segImg)
        }
        else -> {
          beautyItem.bitmap?.let {
            ImageLoader.fromBitmap(it)
                .setDefaultCorners()
                .into(segImg)
          }
        }
      }
      beautyImg.setOnClickListener {
        listener.onItemClick(beautyItem)
      }
    }

    /**
     * The colour is set only when colorRes is present, but segImg always gets the segment bitmap.
     */
    private fun showColor(beautyItem: MediaItem) {
      beautyItem.colorRes?.let {
        colorView.setBackgroundColor(context.resources.getColor(it))
      }
      ImageLoader.fromBitmap(processBmp.segmentBmp)
          .setDefaultCorners()
          .into(segImg)
    }
  }

  inner class MakeItemViewHolder(itemView: View) : BeautyViewHolder(itemView) {
    private val makeImg: ImageView = itemView.findViewById(R.id.makeImg)

    // type 3 is the placeholder item without an image
    override fun bind(beautyItem: MediaItem) {
      if (beautyItem.viewType == 3) {
        rootLayout.setBackgroundResource(R.drawable.bg_beauty_make_place_holder)
        makeImg.visibility = View.GONE
      } else {
        // Clearing the background matters because holders are recycled, and a holder last bound to
        // a type 3 item would otherwise keep the placeholder background.
        rootLayout.setBackgroundResource(0)
        makeImg.visibility = View.VISIBLE
        beautyItem.bitmap?.let {
          ImageLoader.fromBitmap(it)
              .setDefaultCorners()
              .into(makeImg)
        }
      }
    }

    override fun showSelection(selected: Boolean) {
      super.showSelection(selected)
    }
  }

  inner class MakeTitleViewHolder(itemView: View) : BeautyViewHolder(itemView) {
    override fun bind(item: MediaItem) {
    }

    /**
     * Title rows ignore selection, so their selBgView keeps whatever visibility it was inflated
     * with.
     */
    override fun showSelection(selected: Boolean) {
    }

  }
}
