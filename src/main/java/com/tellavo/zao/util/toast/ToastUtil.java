package com.tellavo.zao.util.toast;

/**
 * Shows short toasts through {@link Toaster}.
 */
public class ToastUtil {

    public static void show(CharSequence text) {
        Toaster.show(text);
    }

    public static void showResource(int resId) {
        Toaster.showResource(resId);
    }
}
