/*
 * Shows a centered confirm dialog with a title, a content line and cancel and sure buttons. The
 * title comes from the "title" argument. Each button dismisses the dialog and then notifies the
 * optional listener. The content, sure and title views are protected so that subclasses such as
 * TipDialog can restyle them, which only works after initView has assigned them.
 */
package com.tellavo.zao.ui.dialog.center;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.dialog.BaseDialogFragment;

public class YesNoTitleDialog extends BaseDialogFragment {
    private String title;

    /**
     * These stay null until initView runs, so subclasses must call super.initView before using
     * them.
     */
    protected TextView contentView, sureView, titleView;
    private TextView cancelView;
    private OnYesNoListener listener;

    public void setListener(OnYesNoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initView(View view) {
        // getArguments must be non-null, so the dialog needs arguments set before it is shown.
        title = getArguments().getString("title");
        contentView = (TextView) view.findViewById(R.id.tv_content);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(title);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the listener runs after the dismiss
                // has been requested.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }

        });

        sureView = view.findViewById(R.id.tv_sure);
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSure();
                }
            }

        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_yes_no;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    public interface OnYesNoListener {
        void onSure();

        void onCancel();
    }
}
