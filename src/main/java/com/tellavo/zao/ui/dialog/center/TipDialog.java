/*
 * Shows a single tip on the yes/no layout. newInstance stores the title, content and sure-button
 * strings. initView reads them, lets the parent bind its views and listeners, then overrides the
 * sure button's color and text, the content visibility and the title. The parent reads a "title"
 * argument that this factory never sets, so the title stays null until titleText replaces it here.
 */
package com.tellavo.zao.ui.dialog.center;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tellavo.zao.R;

public class TipDialog extends YesNoTitleDialog {
    private String titleText;
    private String contentText;
    private String sureText;

    public static TipDialog newInstance(String titleText, String contentText, String sureText) {
        Bundle bundle = new Bundle();
        bundle.putString("titleText", titleText);
        bundle.putString("sureText", sureText);
        bundle.putString("contentText", contentText);
        TipDialog tipDialog = new TipDialog();
        tipDialog.setArguments(bundle);
        return tipDialog;
    }

    @Override
    protected void initView(View view) {
        Bundle bundle = getArguments();
        titleText = bundle.getString("titleText");
        sureText = bundle.getString("sureText");
        contentText = bundle.getString("contentText");
        // This must run before the lines below, because it assigns sureView, contentView and
        // titleView along with their click listeners.
        super.initView(view);
        sureView.setTextColor(getResources().getColor(R.color.color_error));
        sureView.setText(sureText);
        // Null or empty content hides the content view entirely, so only the title and buttons
        // remain.
        if (TextUtils.isEmpty(contentText)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(contentText);
        }

        titleView.setText(titleText);
        // The bold look comes from the paint's fake-bold flag rather than from a typeface.
        titleView.getPaint().setFakeBoldText(true);
    }
}
