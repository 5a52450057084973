/*
 * Holds the state of a face-selection screen: the extracted faces, the subset the user chose, and
 * a remaining count fetched from the server. The selection list is changed in place and then
 * reassigned to its LiveData so that observers are notified. allSelected records whether every
 * face is chosen, and onCleared deletes each face's thumbnail file.
 */
package com.tellavo.zao.myyh.faceselect

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.common.awaitObservable
import com.tellavo.zao.myyh.api.MagicPicApi
import com.tellavo.zao.myyh.bean.ExtractFaceInfo
import com.tellavo.zao.mvp.BaseSubscriber
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class FaceSelectViewModel : ViewModel() {

  private val service: MagicPicApi by lazy {
    ApiClient.createService(MagicPicApi::class.java)
  }

  private val _allFaces = MutableLiveData<List<ExtractFaceInfo>>(mutableListOf())
  val allFaces: LiveData<List<ExtractFaceInfo>> get() = _allFaces

  private val _selectedFaces = MutableLiveData<List<ExtractFaceInfo>>(mutableListOf())
  val selectedFaces: LiveData<List<ExtractFaceInfo>> get() = _selectedFaces

  private val _restCount = MutableLiveData<Int>()
  val restCount: LiveData<Int> get() = _restCount

  /**
   * Kept across calls to setAllFaces, so a new face list keeps the user's select-all choice.
   */
  private var allSelected = false

  /**
   * Returns the fetched count. Returns null when the response has no count, or when the call
   * throws after the error handler has run.
   */
  suspend fun refreshRestCount() = withContext(Dispatchers.Main) {
    try {
      val restCount =
              service.fetchFreeCount().toObservable().awaitObservable()?.data?.count
      restCount?.let { this@FaceSelectViewModel._restCount.postValue(it) }
      return@withContext restCount
    } catch (e: Throwable) {
      BaseSubscriber.ErrorHandler.handleError(e)
    }
    return@withContext null
  }

  fun setAllFaces(list: List<ExtractFaceInfo>) {
    _allFaces.value = list.toMutableList()
    if (allSelected) {
      _selectedFaces.value = list.toMutableList()
    } else {
      _selectedFaces.value = mutableListOf()
    }
  }

  fun selectFace(faceIndex: Int) {
    // The cast holds because every value set here is a mutable list. The same instance is edited
    // and then reassigned, and setValue still notifies observers.
    val list = _selectedFaces.value as MutableList<ExtractFaceInfo>
    val allList = _allFaces.value as MutableList<ExtractFaceInfo>
    // Removing first keeps a face from appearing twice. An index that is not in allFaces is only
    // removed.
    list.removeAll { it.faceIndex == faceIndex }
    allList.firstOrNull { it.faceIndex == faceIndex }?.let { list.add(it) }
    _selectedFaces.value = list
    // With 3 faces, a third distinct selection makes the size 3 == 3, so allSelected becomes true.
    allSelected = list.size == (_allFaces.value?.size ?: 0)
  }

  fun deselectFace(index: Int) {
    val list = _selectedFaces.value as MutableList<ExtractFaceInfo>
    list.removeAll { it.faceIndex == index }
    _selectedFaces.value = list
    allSelected = list.size == (_allFaces.value?.size ?: 0)
  }

  fun setAllSelected(allSelect: Boolean) {
    val selected = _selectedFaces.value as MutableList<ExtractFaceInfo>
    selected.clear()
    if (allSelect) {
      _allFaces.value?.let { selected.addAll(it) }
    }
    _selectedFaces.value = selected
    allSelected = allSelect
  }

  override fun onCleared() {
    // Each thumbnail file listed in the current face list is deleted when the ViewModel is
    // cleared.
    _allFaces.value?.let { list ->
      list.forEach { faceInfo ->
        try {
          File(faceInfo.faceThumbnailPath).delete()
        } catch (e: Throwable) {
          // a thumbnail that cannot be deleted is left behind
        }
      }
    }
    super.onCleared()
  }

  fun isAllSelected() = allSelected
}
