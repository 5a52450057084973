/*
 * Shows one gif package: it reads the package from the launching intent, places a
 * UserGifPackageDetailPage in the fragment container with the same extras, and titles the screen
 * with the package name. The page calls showCancelMenu and hideCancelMenu as its selection
 * changes. Tapping the cancel control fades it out and tells the page to clear its selection.
 * start stores the package under the key that both this activity and the page read back.
 */
package com.tellavo.zao.ui.main.mine.giflist.packagedetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.tellavo.zao.R
import com.tellavo.zao.models.GifPackage
import com.tellavo.zao.ui.base.BaseToolbarActivity
import com.tellavo.zao.util.ViewUtils

class GifPackageDetailAct : BaseToolbarActivity() {
    private lateinit var cancelMenu: View
    private var detailPage: UserGifPackageDetailPage? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_gif_package_detail_activity)
        initToolbar()

        val pkg = intent?.getParcelableExtra<GifPackage>(EXTRA_PKG)
        // Without a package there is nothing to show, so it toasts and finishes, and returns
        // before any fragment is added.
        if (pkg == null) {
            showToastRes(R.string.error_wrong_params)
            finish()
            return
        }

        detailPage = UserGifPackageDetailPage().apply {
            // The whole extras bundle is handed on because the page's createPresenter reads the
            // package from the "extra_pkg" key itself.
            arguments = intent?.extras
        }

        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, detailPage!!, "$TAG-frag")
            .commit()

        title = pkg.name
        // cancelMenu is lateinit and is only set here, so showCancelMenu and hideCancelMenu depend
        // on onCreate having reached this line.
        cancelMenu = findViewAndSetClick(R.id.menu_action_cancel) {
            ViewUtils.fadeOut(cancelMenu)
            detailPage?.clearSelect()
        }
    }


    fun showCancelMenu() {
        ViewUtils.fadeIn(cancelMenu)
    }

    fun hideCancelMenu() {
        ViewUtils.fadeOut(cancelMenu)
    }

    companion object {
        private const val TAG = "gif-detail"
        private const val EXTRA_PKG = "extra_pkg"

        fun start(context: Context, gifPkg: GifPackage) {
            val intent = Intent(context, GifPackageDetailAct::class.java)
            intent.putExtra(EXTRA_PKG, gifPkg)
            context.startActivity(intent)
        }
    }
}
