/*
 * Dialog that shows a title over a web view loading the given url, with a close control; title and
 * url come in through the constructor and are bound in initView.
 */
package com.tellavo.zao.ui.dialog;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tellavo.zao.R;

/**
 * Centred dialog that shows a titled web page (for example the portrait-rights statement).
 */
public class UsePageDialogFragment extends BaseDialogFragment {
    private final int type;
    private final String title;
    private final String url;

    public UsePageDialogFragment() {
        // The system recreates fragments with this constructor, which leaves title and url null,
        // so the title is blank and no page loads.
        this(0, null, null);
    }

    public UsePageDialogFragment(int type, String title, String url) {
        this.type = type;
        this.title = title;
        this.url = url;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_use_page;
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.tv_use_page_title)).setText(title);
        if (url != null) {
            ((WebView) view.findViewById(R.id.wv_use_page)).loadUrl(url);
        }
        view.findViewById(R.id.tv_use_page_close).setOnClickListener(v -> dismissDialog());
    }
}
