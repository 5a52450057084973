/*
 * Shows a centered dialog with a short protocol text, a close icon that only dismisses, and a
 * go-verify button that dismisses and then posts an AliVerifyEvent. initView builds the text as a
 * SpannableString with three clickable spans at fixed character offsets. All three spans are drawn
 * bold, without underline and in text_color_3C. Only the last span acts on a tap, opening a web
 * page whose address is read from KvStorage.
 */
package com.tellavo.zao.ui.choosemedia.verify

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.tellavo.zao.R
import com.tellavo.zao.storage.prefs.KvStorage
import com.tellavo.zao.ui.dialog.BaseDialogFragment
import com.tellavo.zao.ui.web.WebActivity
import com.tellavo.zao.util.DebouncedClickListener
import com.tellavo.zao.util.event.EventBus

class AliVerifyBriefProtocolFragment : BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_ali_verify_brief_protocol
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    private var protocolText: TextView? = null
    private var goVerifyButton: TextView? = null
    private var closeButton: ImageView? = null
    override fun initView(view: View?) {
        // If the view is null, the three fields stay null and every later ?. call on them does
        // nothing.
        if (view != null) {
            closeButton = view.findViewById(R.id.ivClose)
            goVerifyButton = view.findViewById(R.id.tvGoVerify)
            protocolText = view.findViewById(R.id.tvBriefProtocol)
        }

        goVerifyButton?.setOnClickListener(object : DebouncedClickListener(200) {
            override fun onDebouncedClick(v: View) {
                // A go-verify tap both closes the dialog and posts AliVerifyEvent, which is the
                // one signal this dialog sends outward.
                dismissDialog()
                EventBus.post(AliVerifyEvent())
            }
        })

        closeButton?.setOnClickListener(object : DebouncedClickListener(200) {
            override fun onDebouncedClick(v: View) {
                dismissDialog()
            }
        })


        // The offsets below (58–61, 64–83, 98–108) are character indices into this string
        // resource. Every translation must be at least 108 characters long and put its link words
        // at the same positions; otherwise setSpan throws or styles the wrong text.
        val strBuilder = SpannableString(getString(R.string.verify_brief_protocol))
        strBuilder.setSpan(object : ClickableSpan() {
            // The underline is removed after super has set the default link look, so these
            // settings override it on each draw.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.text_color_3C)
                ds.typeface = Typeface.DEFAULT_BOLD
            }

            override fun onClick(widget: View) {
            }

        }, 58, 61, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        strBuilder.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.text_color_3C)
                ds.typeface = Typeface.DEFAULT_BOLD
            }

            override fun onClick(widget: View) {
            }

        }, 64, 83, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        strBuilder.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.text_color_3C)
                ds.typeface = Typeface.DEFAULT_BOLD
            }

            // Opens the privacy page whose address is stored under "106_privacy"
            override fun onClick(widget: View) {
                // If the key is absent the result is null, and the tap then does nothing.
                val userPrivacy = KvStorage.getAppString("106_privacy", null)
                userPrivacy?.let {
                    WebActivity.open(widget.context, userPrivacy)
                }
            }
        }, 98, 108, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)


        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpans.
        protocolText?.movementMethod = LinkMovementMethod.getInstance()
        protocolText?.text = strBuilder
        // A transparent highlight hides the background that LinkMovementMethod paints behind a
        // pressed span.
        protocolText?.highlightColor = resources.getColor(android.R.color.transparent)
    }

    @SuppressLint("UseSparseArrays")
    private var viewCache: HashMap<Any, Any>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
