/*
 * Stand-in for GrowingIO's VdsAgent (analytics SDK, not served by Maven Central). The build plugin put these
 * calls next to the real show/click/visibility calls, which stay in the code and do the work; here they
 * record nothing.
 */
package com.growingio.android.sdk.autoburry;

public class VdsAgent {
    public static void onClick(Object... args) {
    }

    public static void onSetViewVisibility(Object... args) {
    }

    public static void loadUrl(Object... args) {
    }

    public static void onBroadcastReceiver(Object... args) {
    }

    public static void onFragmentShow(Object... args) {
    }

    public static void onFragmentTransactionAdd(Object... args) {
    }

    public static void onFragmentTransactionReplace(Object... args) {
    }

    public static void onItemSelected(Object... args) {
    }

    public static void onNewIntent(Object... args) {
    }

    public static void onProgressChangedStart(Object... args) {
    }

    public static void onProgressChangedEnd(Object... args) {
    }

    public static void onServiceStartCommand(Object... args) {
    }

    public static void setWebChromeClient(Object... args) {
    }

    public static void showAlertDialogBuilder(Object... args) {
    }

    public static void showDialog(Object... args) {
    }

    public static void showDialogFragment(Object... args) {
    }

    public static void showToast(Object... args) {
    }
}
