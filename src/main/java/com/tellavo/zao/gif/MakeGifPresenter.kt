/*
 * Keeps a report list for the make-gif view. The list is shown straight away when it is already
 * filled. Otherwise it is requested from ReportService, and ReportsCallback is given this
 * presenter and the view.
 */
package com.tellavo.zao.gif

import com.tellavo.zao.models.ReportModel
import com.tellavo.zao.mvp.BasePresenter

import shared.core.app.data.api.ReportService
import shared.core.app.data.api.ServiceFactory
import shared.core.app.makegif.IMakeGifPresenter
import shared.core.app.makegif.IMakeGifView
import shared.core.app.makegif.ReportsCallback

class MakeGifPresenter(val view: IMakeGifView) : BasePresenter(), IMakeGifPresenter {
  /**
   * Only read here. A null or empty value makes every loadReports call go to the network.
   */
  var reports: ArrayList<ReportModel>? = null

  override fun loadReports() {
    //reports 为空或 size=0 时请求举报列表，否则直接展示
    if (reports == null || reports!!.isEmpty()) {
      subscribe(ServiceFactory.get(ReportService::class.java).fetchReports(), ReportsCallback(this, view, true))
    } else {
      view.showReportDialog(reports!!)
    }
  }
}
