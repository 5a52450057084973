/*
 * Decides for each photo whether it may be picked, and returns the reason as an IncapableCause.
 */
package com.tellavo.zao.ui.photopicker.filter;

import com.tellavo.zao.ui.photopicker.entity.Photo;

public interface PhotoFilter {

    IncapableCause check(Photo info);

}
