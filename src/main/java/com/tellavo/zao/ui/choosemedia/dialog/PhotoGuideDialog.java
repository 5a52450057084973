/*
 * Builds a dialog whose only action is closing itself: onCreate inflates dialog_photo_guide, looks
 * up the confirm view and binds a DebouncedClickListener to it that calls dismiss().
 */
package com.tellavo.zao.ui.choosemedia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.util.DebouncedClickListener;

/**
 * 拍摄照片引导弹窗
 */
public class PhotoGuideDialog extends Dialog {

    private TextView confirmView;

    public PhotoGuideDialog(Context context) {
        super(context, R.style.PhotoGuideDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo_guide);
        // Must run after setContentView, because findViewById searches the inflated layout and
        // bindListeners then dereferences confirmView.
        initViews();
        bindListeners();
    }

    private void initViews() {
        confirmView = findViewById(R.id.confirmTv);
    }

    private void bindListeners() {
        confirmView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                dismiss();
            }
        });
    }
}
