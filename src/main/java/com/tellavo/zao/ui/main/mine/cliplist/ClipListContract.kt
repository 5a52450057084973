/*
 * Pairs a refreshable list view of UploadVideoModel items with a refresh presenter, adding no
 * members of its own.
 */
package com.tellavo.zao.ui.main.mine.cliplist

import com.tellavo.zao.models.upload.UploadVideoModel
import com.tellavo.zao.ui.common.RefreshContract

interface ClipListContract {

    interface ClipListView : RefreshContract.RefreshView<UploadVideoModel> {}

    interface ClipListPresenter : RefreshContract.RefreshPresenter {}
}
