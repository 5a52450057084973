package com.tellavo.zao.ui;

import android.view.View;

/**
 * Click listener whose subclasses handle the click in onViewClick. onClick stays open for
 * subclasses that handle it themselves.
 */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public void onViewClick(View v) {
    }
}
