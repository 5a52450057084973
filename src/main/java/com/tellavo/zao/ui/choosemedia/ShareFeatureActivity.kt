/*
 * Shows the faces from ShareFacePresenter in a three-column grid and returns the one the user
 * taps. The presenter calls showShareFeatures with the loaded list, which is split into the user's
 * own faces and friends' faces, each behind a full-width title row, under a header row. The
 * header's camera and gallery buttons open ChooseFeatureActivity, and coming back from it reloads
 * the list for the same source. A tap checks whether friends' faces are allowed, then stores the
 * face media in MemoryCache and returns its verify info, so the caller reads both after this
 * screen finishes.
 */
package com.tellavo.zao.ui.choosemedia

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellavo.zao.R
import com.tellavo.zao.models.feature.FeatureModel
import com.tellavo.zao.models.feature.ShareFeatureModel
import com.tellavo.zao.ui.adapter2.FeaturePickerAdapter
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.ui.choosemedia.presenter.ShareFaceContract
import com.tellavo.zao.ui.choosemedia.presenter.ShareFacePresenter
import com.tellavo.zao.ui.choosemedia.verify.FeatureVerifyInfo
import com.tellavo.zao.ui.choosemedia.view.ChooseFeatureActivity
import com.tellavo.zao.util.FeatureMapper
import com.tellavo.zao.util.MemoryCache
import com.tellavo.zao.util.toast.Toaster

/**
 * Picks the face to make with: the user's own faces and the faces friends shared, as loaded by
 * ShareFacePresenter. The choice goes back as the caller's request 272: RESULT_OK with the media in
 * MemoryCache "mem_key_choosed_face" and the verify info in "key_feature_verify_info"; result 273
 * clears the caller's current face.
 */
class ShareFeatureActivity : BaseToolbarActivity(), ShareFaceContract.ShareFaceView {

    private lateinit var presenter: ShareFacePresenter
    private val adapter = FeaturePickerAdapter()
    private lateinit var emptyView: View
    /**
     * Filled from the start extras: whether friends' faces may be picked, the toast shown when
     * they may not, and the source passed to every load.
     */
    private var allowFriend = true
    private var friendTip: String? = null
    private var source = ""

    override fun getLayoutId(): Int = R.layout.activity_share_feature

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initToolbar()
        title = "选择头像"
        allowFriend = intent.getBooleanExtra(KEY_ALLOW_FRIEND, true)
        friendTip = intent.getStringExtra(KEY_FRIEND_TIP)
        source = intent.getStringExtra(KEY_SOURCE) ?: ""
        emptyView = findViewById(R.id.lin_empty)
        val clearView = findViewById<TextView>(R.id.tv_clear_feature)
        // Without the can-clear extra, the clear button stays as the layout declares it and gets
        // no click handler.
        if (intent.getBooleanExtra(KEY_CAN_CLEAR, false)) {
            clearView.visibility = View.VISIBLE
            clearView.setOnClickListener {
                setResult(273)
                finish()
            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerview)
        val layoutManager = GridLayoutManager(this, 3)
        // Header (19) and title (18) rows fill all three columns, and a face takes one. The lookup
        // reads adapter.features, so its positions must match the rows passed to setFeatures.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val type = adapter.features[position].adapterType
                return if (type == 18 || type == 19) 3 else 1
            }
        }
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        adapter.setListener(object : FeaturePickerAdapter.FeatureClickListener {
            // New faces are added on the face management screen; the list reloads on return.
            override fun onHeaderCameraClick() = openFeatureManager()

            override fun onHeaderGalleryClick() = openFeatureManager()

            override fun onFeatureClick(position: Int, model: FeatureModel) = choose(model)

            override fun onFeatureCheckClick(position: Int, model: FeatureModel) = choose(model)
        })
        presenter = ShareFacePresenter(lifecycle, this)
        presenter.loadShareFeatures(source)
    }

    private fun openFeatureManager() {
        startActivityForResult(Intent(this, ChooseFeatureActivity::class.java), REQUEST_ADD_FEATURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from the face manager reloads the list, whatever the result code, since faces
        // may have been added there.
        if (requestCode == REQUEST_ADD_FEATURE) {
            presenter.loadShareFeatures(source)
        }
    }

    override fun showShareFeatures(shareFeatureModel: ShareFeatureModel) {
        // The order is the header row, then own faces under their title, then friends' faces under
        // theirs; a group with no faces gets no title. Example: 2 own faces and 0 friends' faces
        // give header, title, own1, own2 and hide the empty view. The header row is always added,
        // so the grid still has one row while the empty view shows.
        val own = ArrayList<FeatureModel>()
        val friends = ArrayList<FeatureModel>()
        for (feature in shareFeatureModel.features ?: emptyList()) {
            if (feature.isOwner) own.add(feature) else friends.add(feature)
        }
        val rows = ArrayList<FeatureModel>()
        rows.add(FeatureModel().apply { adapterType = 19 })
        if (own.isNotEmpty()) {
            rows.add(FeatureModel().apply { adapterType = 18; adapterTitle = "我的头像" })
            rows.addAll(own)
        }
        if (friends.isNotEmpty()) {
            rows.add(FeatureModel().apply { adapterType = 18; adapterTitle = "好友分享" })
            rows.addAll(friends)
        }
        adapter.setFeatures(rows)
        emptyView.visibility = if (own.isEmpty() && friends.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * A verified face is used freely (type -1). Any other face carries its remaining use count
     * and what the caller needs to start its verification.
     */
    private fun choose(model: FeatureModel) {
        // Own faces are always allowed. A friend's face is refused with the tip when allowFriend
        // is false, and the screen stays open.
        if (!model.isOwner && !allowFriend) {
            Toaster.show(friendTip)
            return
        }
        // Example: a verified face gives FeatureVerifyInfo(-1), and an unverified one with 2 uses
        // left gives FeatureVerifyInfo(2).
        val info = FeatureVerifyInfo(if (model.isVerify) -1 else model.remainUseCount)
        info.verifyLevel = model.verifyLevel
        info.featureId = model.featureId
        info.remoteFaceId = model.remoteFeatureId
        // The media goes into MemoryCache before the result is set, so it is there when the caller
        // handles request 272.
        MemoryCache.put("mem_key_choosed_face", FeatureMapper.instance.toFeatureMedia(model))
        setResult(Activity.RESULT_OK, Intent().putExtra("key_feature_verify_info", info))
        finish()
    }

    companion object {
        private const val KEY_CAN_CLEAR = "key_can_clear"
        private const val KEY_FROM_ALBUM = "key_from_album"
        private const val KEY_ALLOW_FRIEND = "key_allow_friend"
        private const val KEY_FRIEND_TIP = "key_friend_tip"
        private const val KEY_SOURCE = "key_source"
        /**
         * Request code for the face manager. Its result only triggers a reload.
         */
        private const val REQUEST_ADD_FEATURE = 1

        /**
         * [canClear] offers "no face" (result 273); [fromAlbum] marks an album caller;
         * [allowFriend] false refuses friends' faces with [friendTip]; [source] is the page the
         * server checks the faces for.
         */
        fun start(activity: Activity, canClear: Boolean, fromAlbum: Boolean, allowFriend: Boolean,
                  friendTip: String?, source: String) {
            val intent = Intent(activity, ShareFeatureActivity::class.java)
            intent.putExtra(KEY_CAN_CLEAR, canClear)
            intent.putExtra(KEY_FROM_ALBUM, fromAlbum)
            intent.putExtra(KEY_ALLOW_FRIEND, allowFriend)
            intent.putExtra(KEY_FRIEND_TIP, friendTip)
            intent.putExtra(KEY_SOURCE, source)
            // 272 is the request code the caller's onActivityResult matches, for both RESULT_OK
            // and the clear result 273.
            activity.startActivityForResult(intent, 272)
        }
    }
}
