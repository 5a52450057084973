/*
 * Single-method listener through which one Photo is handed to whoever is waiting for it.
 */
package com.tellavo.zao.ui.photopicker.callback;

import com.tellavo.zao.ui.photopicker.entity.Photo;

public interface PhotoCallback {
    void onPhotoReady(Photo photo);
}
