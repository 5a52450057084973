/*
 * Clears InputMethodManager fields that still hold views belonging to a given activity, so the
 * manager no longer keeps that activity reachable. The public method runs clearServedViews on
 * every device and clearLastServedView only when the manufacturer is "huawei". Both read private
 * fields by reflection, compare the owner of the stored view with the passed context by reference,
 * and set the field to null only on a match. A reflection failure, such as a field that does not
 * exist on a given Android build, is caught and logged rather than thrown.
 */
package com.tellavo.zao.framework.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.galravan.mdlog.MDLog;

import java.lang.reflect.Field;

/**
 * activity泄露解决类
 */
public class ActivityLeakFixer {
    /**
     * Meant to receive the activity being torn down; with a null context both clearing steps
     * return without doing anything.
     */
    public static void fix(Context context) {
        clearServedViews(context);

        // fix huawei imm leak
        String manufacturer = Build.MANUFACTURER;
        // Case-insensitive, so "HUAWEI" and "Huawei" both take this path.
        if (manufacturer.equalsIgnoreCase("huawei")) {
            clearLastServedView(context);
        }
    }

    private static void clearServedViews(Context context) {
        if (context == null) {
            return;
        }

        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (mgr == null) {
            return;
        }
        // Each name is tried on its own; a name absent on this device throws NoSuchFieldException,
        // which is logged, and the loop goes on to the next name.
        String[] fields = {"mCurRootView", "mServedView", "mNextServedView"};
        Field field;
        Object value;
        for (String fieldName : fields) {
            try {
                field = mgr.getClass().getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    // Needed because these fields are private to the manager class.
                    field.setAccessible(true);
                }
                value = field.get(mgr);
                // instanceof already rejects null, so only View values reach the owner check.
                if (value != null && value instanceof View) {
                    View view = (View) value;
                    // getDeclaredField looks only at the view's own class, not its superclasses;
                    // when the field is not found there the exception is caught below and the
                    // manager field is left as it was.
                    Field mWindowField = view.getClass().getDeclaredField("mWindow");
                    mWindowField.setAccessible(true);
                    // The window's context is cast to Activity; a non-Activity context throws
                    // ClassCastException, which the catch logs.
                    Activity ac = (Activity) ((Window) mWindowField.get(view)).getContext();
                    // Reference comparison, so only a field holding this very activity is cleared
                    // and views of other activities stay in place.
                    if (ac == context) { // matched
                        field.set(mgr, null);
                        MDLog.d("ZAO", "ActivityLeakSolution::fixInputMethodManagerLeak() clear "
                                + fieldName + " which holds context :" + context);
                    }
                }
            } catch (Throwable t) {
                MDLog.d("ZAO", "ActivityLeakSolution::fixInputMethodManagerLeak() holds context = "
                        + context + ".\n" + t.getMessage());
            }
        }
    }

    /**
     * huawei
     */
    private static void clearLastServedView(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (mgr == null) {
            return;
        }
        try {
            Field field;
            String fieldName = "mLastSrvView";
            Object value;
            field = mgr.getClass().getDeclaredField(fieldName);
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            value = field.get(mgr);
            if (value != null && value instanceof View) {
                View view = (View) value;
                // Here the owner is taken from the view's own context rather than from its window
                // as in clearServedViews.
                Context activity = view.getContext();
                if (activity == context) { // matched
                    field.set(mgr, null);
                    MDLog.d("ZAO", "ActivityLeakSolution::fixInputMethodManagerLeak() clear context "
                            + context);
                }
            }
        } catch (Throwable t) {
            MDLog.d("ZAO", "ActivityLeakSolution::fixInputMethodManagerLeak() holds context = "
                    + context + ".\n" + t.getMessage());
        }
    }
}
