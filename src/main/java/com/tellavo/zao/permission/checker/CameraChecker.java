/*
 * Treats the camera as granted only if opening the default camera and releasing it both succeed;
 * any exception, including a null camera from a device without a back-facing one, gives false.
 */
package com.tellavo.zao.permission.checker;

import android.content.Context;
import android.hardware.Camera;

class CameraChecker extends PermissionGuide {
    @Override
    public boolean isGranted(Context context) {
        try {
            Camera camera = Camera.open();
            camera.release();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
