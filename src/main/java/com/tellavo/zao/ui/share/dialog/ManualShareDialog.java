/*
 * Dialog that tells the user shared content was saved and offers a button to open the chosen
 * sharing app. showShare sets the title, text and a button label and color by share type, and the
 * click handler opens the matching app by the same type. An unknown type clears hasTarget, and
 * show() then does nothing, so the caller can call show() after showShare.
 */
package com.tellavo.zao.ui.share.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.util.AppLauncher;
import com.tellavo.zao.util.DrawableUtils;
import com.tellavo.zao.util.ViewUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ManualShareDialog extends Dialog {
    private String shareType;
    /**
     * Starts true and is reset by each showShare; show() returns without showing while it is
     * false.
     */
    private boolean hasTarget = true;
    private TextView titleView;
    private TextView contentView;
    private TextView startAppButton;

    public ManualShareDialog(Context context) {
        super(context, R.style.CustomDialog);
        // initView runs next and calls setCancelable(true), so the dialog ends up cancelable.
        setCancelable(false);
        initView(context);
    }

    public void showShare(String shareType, String title, String content) {
        this.shareType = shareType;
        hasTarget = true;

        // An empty or null title falls back to a fixed default text.
        if (TextUtils.isEmpty(title)) {
            titleView.setText("已保存到相册");
        } else {
            titleView.setText(title);
        }
        contentView.setText(content);

        // A null shareType throws NullPointerException here, as switching on a String requires a
        // non-null value.
        switch (shareType) {
            case "weixin":
            case "weixin_friend":
                startAppButton.setText(R.string.start_wx_app);
                // Each known type gets a rounded background with a 37.5 dp corner radius in its
                // own color.
                startAppButton.setBackground(DrawableUtils.createRoundedDrawable(
                        ViewUtils.dpToPx(37.5f),
                        Color.parseColor("#00dc7d")
                ));
                break;
            case "qq":
            case "qzone":
                startAppButton.setText(R.string.start_qq_app);
                startAppButton.setBackground(DrawableUtils.createRoundedDrawable(
                        ViewUtils.dpToPx(37.5f),
                        Color.parseColor("#00ccff")
                ));
                break;
            case "weibo":                // 微博
                startAppButton.setText(R.string.start_weibo_app);
                startAppButton.setBackground(DrawableUtils.createRoundedDrawable(
                        ViewUtils.dpToPx(37.5f),
                        Color.parseColor("#FF3796")
                ));
                break;
            // Any other type, including an empty string, marks the dialog as having no app to open
            // and dismisses it.
            default:
                hasTarget = false;
                dismiss();
                break;
        }
    }

    private void initView(Context context) {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        View mDialogView = View.inflate(context, R.layout.dialog_manual_share, null);
        // Gives the whole content view white rounded corners of 12 dp.
        mDialogView.setBackground(DrawableUtils.createRoundedDrawable(ViewUtils.dpToPx(12f), ViewUtils.getColorById(R.color.white)));
        titleView = mDialogView.findViewById(R.id.tv_title);
        contentView = mDialogView.findViewById(R.id.tv_content);
        startAppButton = mDialogView.findViewById(R.id.tv_start_app);
        setContentView(mDialogView);

        startAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Uses the type stored by the last showShare; other types only dismiss.
                switch (shareType) {
                    case "weixin":
                    case "weixin_friend":
                        AppLauncher.openWeChat();
                        break;
                    case "qq":
                    case "qzone":
                        AppLauncher.openQq();
                        break;
                    case "weibo":                // 微博
                        AppLauncher.openWeibo();
                        break;
                }
                dismiss();
            }
        });

        // Runs after setContentView, since the window attributes are set on the dialog's window.
        adjustWindow();
    }

    private void adjustWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // The dialog is 85% of the screen width, so a 1080 px screen gives 918 px, and as tall as
        // its content.
        lp.width = (int) (ViewUtils.getScreenWidth() * 0.85f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void show() {
        if (!hasTarget) {
            return;
        }
        super.show();
    }

}
