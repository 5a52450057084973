// Stand-in for the SwitchButton widget library (com.suke.widget), which Maven Central does not serve.
// A plain toggle: the caller sets its OnCheckedChangeListener and reads the checked state.
package com.suke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchButton extends Switch {
    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
