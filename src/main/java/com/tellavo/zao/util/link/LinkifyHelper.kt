package com.tellavo.zao.util.link

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.View
import com.tellavo.zao.R
import com.tellavo.zao.ui.web.WebActivity
import com.growingio.android.sdk.autoburry.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.mm.mediasdk.utils.DisplayUtils
import java.util.regex.Pattern

/**
 * Helper for turning text into spannable content with clickable email, web URL and number links.
 */
object LinkifyHelper {
    // TEL SCHEME
    private var telScheme = "tel"

    // MAILTO SCHEME
    private var mailtoScheme = "mailto"
    /**
     * Runs of five or more digits become tel: links; "1234" is skipped, "12345" matches.
     */
    private val NUMBER_PATTERN = Pattern.compile("[0-9]{5,}")

    ///////////////////////////////////////////////////////////////////////////
    // Pattern presets
    ///////////////////////////////////////////////////////////////////////////

    private var LABEL_CHARS = "a-zA-Z0-9"
    /**
     * One label: 1 to 63 characters, starting and ending with a letter or digit, hyphens only
     * inside, e.g. "my-site".
     */
    private var DOMAIN_LABEL_REGEX = "[" + LABEL_CHARS + "]([" + LABEL_CHARS + "\\-]{0,61}[" + LABEL_CHARS + "]){0,1}"
    /**
     * One or more dotted labels followed by a 2 to 63 letter top-level label, e.g.
     * "mail.example.com".
     */
    private var DOMAIN_REGEX = "(" + DOMAIN_LABEL_REGEX + "\\.)+[a-zA-Z]{2,63}"
    private val HOST_PATTERN = Pattern.compile("(" + DOMAIN_REGEX + "|" + Patterns.IP_ADDRESS + ")")
    /**
     * Scheme and user info are optional, so bare hosts like "example.com" also match; the port is
     * up to five digits.
     */
    private val WEB_URL = Pattern.compile(
        "((?:(http|https|Http|Https|rtsp|Rtsp):\\/\\/(?:(?:[a-zA-Z0-9\\$\\-\\_\\.\\+\\!\\*\\'\\(\\)\\,\\;\\?\\&\\=]|(?:\\%[a-fA-F0-9]{2})){1,64}(?:\\:(?:[a-zA-Z0-9\\$\\-\\_\\.\\+\\!\\*\\'\\(\\)\\,\\;\\?\\&\\=]|(?:\\%[a-fA-F0-9]{2})){1,25})?\\@)?)?(?:" +
            HOST_PATTERN + ")(?:\\:\\d{1,5})?)(\\/(?:(?:[a-zA-Z0-9\u00A0-\uD7FF\uF900-\uFDCF\uFDF0-\uFFEF" +
            "\\;\\/\\?\\:\\@\\&\\=\\#\\~" +
            "\\-\\.\\+\\!\\*\\'\\(\\)\\,\\_])|(?:\\%[a-fA-F0-9]{2}))*)?" +
            "(?:\\b|$)"
    )

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new CharSequence from sourceText with email addresses, web URLs and
     * numbers of five or more digits turned into clickable links.
     *
     * @param sourceText the original text to create a linkified version of.
     * @return a new CharSequence which can be applied to a TextView
     */
    @JvmStatic
    fun linkify(sourceText: CharSequence): CharSequence {
        if (TextUtils.isEmpty(sourceText)) {
            return ""
        }
        val spannableString = SpannableStringBuilder(sourceText)
        // Each pass spans its matches independently, so digits inside an email or URL also receive
        // a tel span.
        addLinks(spannableString, Patterns.EMAIL_ADDRESS)
        addLinks(spannableString, WEB_URL)
        addLinks(spannableString, NUMBER_PATTERN)
        return spannableString
    }

    /**
     * Adds a clickable URL span and a link color span for every match of [pattern];
     * emails get the mailto scheme and numbers the tel scheme.
     */
    private fun addLinks(
        spannableString: Spannable,
        pattern: Pattern
    ) {
        val matcher = pattern.matcher(spannableString)
        // Pattern does not override equals, so these are identity checks against the shared
        // instances.
        val phone = NUMBER_PATTERN == pattern
        val mail = Patterns.EMAIL_ADDRESS == pattern
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            val spanUrl = spannableString.subSequence(start, end).toString()
            var url = spanUrl
            if (mail) {
                url = "mailto:$spanUrl"
            } else if (phone) {
                url = "tel:$spanUrl"
            }
            val span = UrlSpan(url)
            spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(
                ForegroundColorSpan(DisplayUtils.getColor2(R.color.text_url)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Clickable span that opens tel and mailto links through an external intent
     * and every other link in the in-app web page.
     */
    class UrlSpan(private var url: String) : ClickableSpan() {
        @Instrumented
        override fun onClick(widget: View) {
            VdsAgent.onClick(this, widget)
            // Without a context the click does nothing.
            widget.context?.let {
                val uri = Uri.parse(url)
                val scheme = uri.scheme ?: ""
                when (scheme) {
                    telScheme, mailtoScheme -> {
                        val intent = Intent().apply {
                            action = Intent.ACTION_VIEW
                            data = uri
                        }
                        try {
                            it.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // No installed app handles this link; the click does nothing.
                        }
                    }
                    else -> {
                        val urlI: Uri = if (TextUtils.isEmpty(scheme)) {
                            Uri.parse("https://$url")
                        } else uri
                        WebActivity.open(it, urlI.toString())
                    }
                }
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Keeps the underline set by super but replaces its link color with this one.
            ds.color = DisplayUtils.getColor2(R.color.text_url)

        }

    }
}
