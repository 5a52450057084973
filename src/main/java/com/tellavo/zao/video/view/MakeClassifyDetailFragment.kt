/*
 * Shows one classification's user photos and videos in a three-column list and reacts to event-bus
 * messages. Those messages drive paging, scrolling and removals, and the preview screen gets each
 * new page back as a VideoList. Taps either open a preview or, in select mode, toggle items. The
 * selection lives in shared state on UserPhotoItemModel, and the host activity's delete panel
 * reflects its size. Deletion goes through the presenter, which calls refreshView to drop the
 * selected models, clear the selection and post a BaseEvent with type 10 and the classify id.
 */
package com.tellavo.zao.video.view

import com.talvetra.framework.cement.CementViewHolder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galravan.mdlog.MDLog
import com.tellavo.zao.R
import com.tellavo.zao.album.adapter.UserPhotoItemModel
import com.tellavo.zao.album.contract.AlbumUiContract
import com.tellavo.zao.album.presenter.MakeClassifyDetailPresenter
import com.tellavo.zao.models.db.Gif
import com.tellavo.zao.models.db.Video
import com.tellavo.zao.ui.common.BaseListFragment
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.event.model.BaseEvent
import com.tellavo.zao.util.ToastUtil
import com.tellavo.zao.video.bean.PageInfo
import com.tellavo.zao.video.bean.VideoList
import com.tellavo.zao.video.bean.VideoResult
import com.talvetra.framework.cement.SimpleCementAdapter
import com.mm.util.thread.MainThreadExecutor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MakeClassifyDetailFragment : BaseListFragment<MakeClassifyDetailPresenter>(), AlbumUiContract.UiView {
  /**
   * Filled only in onCreateView from the "id" intent extra, so a presenter built before then
   * receives the initial empty value.
   */
  private var classifyId: String = ""
  /**
   * Copied from the last showData call and gates event-driven load-more requests.
   */
  private var loadHasMore = true
  /**
   * Set when an event triggers loadMore, so the next showData knows to post its page as a
   * VideoList.
   */
  private var loadMorePending = false
  /**
   * Taken from the PageInfo in showVideo and passed to the preview screen on launch.
   */
  var hasMore: Boolean = false
    private set

  override fun createPresenter(): MakeClassifyDetailPresenter {
    return MakeClassifyDetailPresenter(this, lifecycle, classifyId)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    EventBus.getDefault().register(this)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    EventBus.getDefault().unregister(this)
  }

  /**
   * No thread mode is set, so this runs on whichever thread posted the event. Kind 1 loads more,
   * kind 2 scrolls and kind 3 removes; any other kind is ignored.
   */
  @Subscribe
  fun onReceivedEvent(event: VideoResult?) {
    if (event != null) {
      MDLog.i("ZAO", "MakeClassifyDetailFragment, 收到通知")
      if (event.kind == 1) {
        MDLog.i(
            "ZAO",
            "MakeClassifyDetailFragment, LOAD_MORE,loadHasMore:$loadHasMore"
        )
        if (loadHasMore) {
          loadMorePending = true
          presenter.loadMore()
        }
      }
      if (event.kind == 2) {
        val pos = event.payload
        // The payload must be an Int below the list size; a null, non-Int or too-large payload is
        // ignored.
        if (pos != null && pos is Int && pos < adapter.dataList.size) {
          MDLog.i(
              "ZAO",
              "MakeClassifyDetailFragment, SCROLL_ITEM,pos:$pos"
          )
          this.recyclerView?.scrollToPosition(pos)
        }
      }

      if (event.kind == 3) {
        val pos = event.payload
        if (pos != null && pos is Int && pos < adapter.dataList.size) {
          MDLog.i(
              "ZAO",
              "MakeClassifyDetailFragment, REMOVE_ITEM,pos:$pos"
          )
          val model = adapter.dataList[pos]
          if (model is UserPhotoItemModel) {
            // The model is dropped from dataList and also passed to removeModel.
            adapter.dataList.removeAt(pos)
            adapter.removeModel(model)
          }
        }
      }
    }
  }

  /**
   * Runs on the main thread; type 11 calls requestData(2) and every other type is ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(baseEvent: BaseEvent) {
    when (baseEvent.type) {
      11 -> {
        requestData(2)
      }
    }
  }

  override fun getSpanCount(): Int = 3

  override fun getLayoutId(): Int = R.layout.video_clip_sub_pager

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    classifyId = activity!!.intent.getStringExtra("id")!!
    // Registration also happens in onCreate and ends in onDestroyView, so this re-registers when
    // the view is recreated.
    if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    return super.onCreateView(inflater, container, savedInstanceState)
  }

  override fun initViews(contentView: View) {
    super.initViews(contentView)
    recyclerView!!.addOnScrollListener(
        object : RecyclerView.OnScrollListener() {
          override fun onScrollStateChanged(
            recyclerView: RecyclerView,
            newState: Int
          ) {
            super.onScrollStateChanged(recyclerView, newState)
            // Visible items are re-notified only once scrolling stops, not on every scroll frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
              resetVisibleItems()
            }
          }
        })

    // setMaxRecycledViews keys on view type, so the 25-view cap applies to items whose view type
    // equals this shifted layout id.
    val photoViewType = xorShift(R.layout.listitem_user_photo)
    recyclerView!!.recycledViewPool.setMaxRecycledViews(photoViewType, 25)
  }

  override fun setupAdapter(adapter: SimpleCementAdapter) {
    adapter
        .addEventHook(object : com.talvetra.framework.cement.eventhook.OnClickEventHook<CementViewHolder>(CementViewHolder::class.java) {
          override fun onClick(view: View, viewHolder: CementViewHolder, position: Int, rawModel: com.talvetra.framework.cement.CementModel<*>) {
            if (rawModel is UserPhotoItemModel) {
              // In select mode a tap toggles membership, keeping selectedPaths and
              // selectedPositions in step; payload 4 marks deselection and 3 marks selection, then
              // the panel shows the new count.
              if (UserPhotoItemModel.isSelectMode()) {
                if (UserPhotoItemModel.selectedPaths().contains(rawModel.userPhotoInfo.videoid)) {
                  UserPhotoItemModel.selectedPaths().remove(rawModel.userPhotoInfo.videoid)
                  UserPhotoItemModel.selectedPositions().remove(position)
                  adapter.notifyModelChanged(rawModel, 4)
                } else {
                  UserPhotoItemModel.selectedPaths().add(rawModel.userPhotoInfo.videoid!!)
                  UserPhotoItemModel.selectedPositions().add(position)
                  adapter.notifyModelChanged(rawModel, 3)
                }
                if (activity != null && !activity!!.isFinishing) {
                  (activity as MakeClassifyDetailActivity)
                      .showDeletePanel(UserPhotoItemModel.selectedPaths().size)
                }
              } else {
                if (!rawModel.userPhotoInfo.isAvailable()) {
                  ToastUtil.show(rawModel.userPhotoInfo.errorMessage)
                } else {
                  // convertToVideos skips unavailable items, so adapter positions and video-list
                  // positions can differ, which is why the index is found by video id.
                  val list: ArrayList<Video> = convertToVideos(adapter.dataList)
                  val photo = rawModel.userPhotoInfo
                  // an id that is not found falls back to the first item
                  val posModel: Int = list.indexOfFirst { it.videoId == photo.videoid }.coerceAtLeast(0)

                  if (posModel in 0..list.size - 1) {
                    VideoPreviewAct.launch(
                        context!!, convertToVideos(adapter.dataList), posModel, true, hasMore
                    )
                  } else {
                    openUrl("发生错误，请稍后再试E1");
                  }
                }
              }
            }
          }

          override fun onBindMany(viewHolder: CementViewHolder): List<View> {
            return listOf(viewHolder.itemView)
          }
        })
    adapter
        .setOnItemLongClickListener(object : com.talvetra.framework.cement.CementAdapter.OnItemLongClickListener {
          // An item that is already selected in select mode is left unchanged, but the long click
          // is still consumed by returning true.
          override fun onLongClick(itemView: View, viewHolder: CementViewHolder, position: Int, model: com.talvetra.framework.cement.CementModel<*>): Boolean {
            if (model is UserPhotoItemModel) {
              var performedAction = false
              if (UserPhotoItemModel.isSelectMode()) {
                if (!UserPhotoItemModel.selectedPaths().contains(model.userPhotoInfo.videoid)) {
                  performedAction = true
                }
              } else {
                // Outside select mode a long click first turns on select mode and then selects the
                // pressed item.
                showSelectionCheckboxes()
                performedAction = true
              }
              if (performedAction) {
                UserPhotoItemModel.selectedPaths().add(model.userPhotoInfo.videoid!!)
                UserPhotoItemModel.selectedPositions().add(position)
                adapter.notifyModelChanged(model, 3)
                if (activity != null && !activity!!.isFinishing) {
                  (activity as MakeClassifyDetailActivity)
                      .showDeletePanel(UserPhotoItemModel.selectedPaths().size)
                }
              }
              return true
            }
            return false
          }
        })
  }

  /**
   * Applies three xor-shift steps to the input: left by 13, unsigned right by 17, then left by 5.
   */
  private fun xorShift(value: Int): Int {
    var x = value
    x = x xor (x shl 13)
    x = x xor (x ushr 17)
    x = x xor (x shl 5)
    return x
  }

  override fun showData(
    newList: List<com.talvetra.framework.cement.CementModel<*>>,
    refresh: Boolean,
    hasMore: Boolean,
    error: Boolean
  ) {
    // loadHasMore is updated before any pending page is posted, so the next kind-1 event sees the
    // new value.
    super.showData(newList, refresh, hasMore, error)
    loadHasMore = hasMore
    if (loadMorePending) {
      loadMorePending = false;
      // Only newList is converted, so listeners receive just the newly delivered models and not
      // the whole list.
      val videoList = VideoList(convertToVideos(newList))
      EventBus.getDefault().post(videoList)
    }
    // Visible items are re-notified 200 ms later under the "preLoad" tag, after the new data has
    // been laid out.
    MainThreadExecutor.postDelayed(
        "preLoad", Runnable {resetVisibleItems()}, 200
    );
  }

  /**
   * Builds one Video per available UserPhotoItemModel and skips other models. The preview type is
   * 18, 19 or 17 for video, gif or photo, checked in that order. The preview url and pic id are
   * copied only for safe videos, and gifs also get a Gif carrying the same ids, size and url.
   */
  private fun convertToVideos(originalList: List<com.talvetra.framework.cement.CementModel<*>>): ArrayList<Video> {
    val result: ArrayList<Video> = ArrayList()
    for (model in originalList) {
      if (model is UserPhotoItemModel) {
        val photo = model.userPhotoInfo
        if (photo.isAvailable()) {
          val video = Video()
          video.videoId = photo.videoid
          video.clipId = photo.clipId
          if (photo.isVideo) {
            video.videoPreType = 18
          } else if (photo.isGif) {
            video.videoPreType = 19
          } else if (photo.isPhoto) {
            video.videoPreType = 17
          }
          video.isSafePre = photo.isSafe
          if (photo.isVideo && photo.isSafe) {
            video.preUrl = photo.preUrl
            video.picid = photo.picid
          }
          video.width = photo.width
          video.height = photo.height
          if (photo.isGif) {
            val gif = Gif()
            gif.packageId = photo.packageId
            gif.clipId = photo.clipId
            gif.videoId = photo.videoid
            gif.width = photo.width
            gif.height = photo.height
            gif.url = photo.preUrl

            video.preGif = gif
          }
          result.add(video)
        }
      }
    }
    return result
  }

  /**
   * Returns the last item's video id, or an empty string when the list is empty or the last item
   * is not a photo model.
   */
  override fun getEmptyText(): String {
    val list = this.adapter.dataList
    val lastId =
      if (list.isNotEmpty()) {
        val lastCement = list[list.size - 1]
        if (lastCement is UserPhotoItemModel) {
          lastCement.userPhotoInfo.videoid!!
        } else {
          ""
        }
      } else {
        ""
      }
    return lastId
  }

  override fun refreshView() {
    // Models are looked up before clearSelection, because clearSelection empties
    // selectedPositions.
    val selectedModels =
      UserPhotoItemModel.selectedPositions()
          .map { position -> adapter.getModel(position)!! }
          .toMutableList()
    clearSelection()
    selectedModels.forEach { adapter.removeModel(it) }

    openUrl("删除成功")

    EventBus.getDefault().post(BaseEvent(10, classifyId))
  }

  private fun resetVisibleItems() {
    // Refreshes from the first visible index through one past the last visible index and skips
    // out-of-range indexes. Example: a visible range of [4, 10] with 11 items refreshes 4 to 10
    // and skips 11.
    if (this.recyclerView == null || adapter.dataList.isEmpty()) {
      return
    }

    val visibleRange = ViewUtils.getVisibleItemRange(recyclerView!!)
    val firstVisibleItem = visibleRange[0]
    // one item past the last visible one is refreshed as well
    val lastVisibleItem = visibleRange[1] + 1
    var i = firstVisibleItem
    while (i <= lastVisibleItem) {
      if (i < 0 || i >= adapter.dataList.size) {
        if (i == lastVisibleItem) {
          break
        }
        i++
        continue
      }
      val model = adapter.dataList[i]
      if (model is UserPhotoItemModel) {
        adapter.notifyModelChanged(model, 0)
      }
      if (i == lastVisibleItem) {
        break
      }
      i++
    }
  }

  /**
   * Does nothing without a RecyclerView or data. Otherwise it turns on select mode and notifies
   * every model with payload 1.
   */
  private fun showSelectionCheckboxes() {
    if (this.recyclerView == null || adapter.dataList.isEmpty()) {
      return
    }
    UserPhotoItemModel.setSelectMode(true)
    val dataList = adapter.dataModels
    var i = 0
    val size = dataList.size
    while (i < size) {
      val model = dataList[i]
      adapter.notifyModelChanged(model, 1)
      i++
    }
  }

  /**
   * Returns early without a RecyclerView or data, which leaves the shared selection untouched.
   * Otherwise it hides the panel, clears select mode and both sets, and notifies every model with
   * payload 2.
   */
  fun clearSelection() {
    if (this.recyclerView == null || adapter.dataList.isEmpty()) {
      return
    }
    if (activity != null && !activity!!.isFinishing) {
      (activity as MakeClassifyDetailActivity).hideDeletePanel()
    }
    UserPhotoItemModel.setSelectMode(false)
    UserPhotoItemModel.selectedPaths().clear()
    UserPhotoItemModel.selectedPositions().clear()
    val dataList = adapter.dataModels
    dataList.forEach {
      adapter.notifyModelChanged(it, 2)
    }
  }

  fun submitSelectedIds() {
    // Joins the selected ids with commas, so ids a and b become "a,b".
    val videoIds = UserPhotoItemModel.selectedPaths().joinToString(",")
    presenter.deleteVideos(videoIds, classifyId)
  }

  override fun showVideo(data: PageInfo) {
    hasMore = data.hasMore()
    if (activity != null && !activity!!.isFinishing) {
      (activity as MakeClassifyDetailActivity).setData(data)
    }
  }

  override fun onDestroy() {
    // The selection and the bitmap cache live on UserPhotoItemModel rather than in this fragment,
    // so they are reset here to keep them from carrying into the next screen.
    UserPhotoItemModel.setSelectMode(false)
    UserPhotoItemModel.selectedPaths().clear()
    UserPhotoItemModel.selectedPositions().clear()
    UserPhotoItemModel.bitmapCache.evictAll()
    super.onDestroy()
  }
}
