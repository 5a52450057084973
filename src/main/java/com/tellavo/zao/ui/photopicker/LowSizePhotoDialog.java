/*
 * Bottom sheet that only shows the low-resolution photo notice layout, without setting up any
 * views or handlers.
 */
package com.tellavo.zao.ui.photopicker;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.base.bottomsheet.RoundBottomSheetDialogFrag;

/**
 * @desc: 低分辨率图片提示
 */

public class LowSizePhotoDialog extends RoundBottomSheetDialogFrag {
    @Override
    protected void initViews() {

    }

    @Override
    public int getLayoutResId2() {
        return R.layout.dialog_low_size_photo;
    }
}
