/*
 * Bottom sheet showing the inviter's avatar and name with close and accept controls; accepting
 * sends the stored code through SocialApi.acceptInvite on an IO thread and handles the reply on
 * the main thread, tracking the request in a CompositeDisposable that is cleared with the view.
 */
package com.tellavo.zao.ui.dialog.bottom

import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.api2.ApiClient
import com.tellavo.zao.api2.SocialApi
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.account.User
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag
import com.tellavo.zao.util.toast.Toaster
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * A friend invitation code from the clipboard: shows who invited the user; accepting sends the
 * code to the server.
 */
class BottomInvitationDialog : RoundBottomSheetDialogFrag() {

    private var code: String? = null
    private var user: User? = null
    private val disposables = CompositeDisposable()

    companion object {
        fun create(code: String?, user: User?): BottomInvitationDialog {
            return BottomInvitationDialog().apply {
                this.code = code
                this.user = user
            }
        }
    }

    override fun getLayoutResId2(): Int = R.layout.dialog_bottom_invitation

    override fun initViews() {
        val avatar = findView<ImageView>(R.id.avatarImg)
        val name = findView<TextView>(R.id.userNameTv)
        ImageLoader.display(user?.avatar, avatar)
        name.text = user?.name
        findView<TextView>(R.id.closeTv).setOnClickListener { dismiss() }
        findView<TextView>(R.id.acceptTv).setOnClickListener { accept() }
    }

    private fun accept() {
        // With no code, the tap does nothing and the sheet stays open.
        val invite = code ?: return
        // A failed request toasts a generic error and leaves the sheet open for another try.
        disposables.add(ApiClient.createService(SocialApi::class.java).acceptInvite(invite)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Any reply closes the sheet; an unsuccessful one first toasts the server's
                    // message.
                    if (!it.isSuccess) Toaster.show(it.message)
                    dismiss()
                }, { Toaster.show(getString(R.string.error_request_failed)) }))
    }

    override fun onDestroyView() {
        // Disposes any request still in flight so its reply never reaches a destroyed view; clear,
        // unlike dispose, keeps the container usable for a new view.
        disposables.clear()
        super.onDestroyView()
    }
}
