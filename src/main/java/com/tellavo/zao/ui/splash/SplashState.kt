/*
 * Process-wide flag that tells SplashActivity whether the splash ad step has already run.
 */
package com.tellavo.zao.ui.splash

private var splashShown = false
fun isSplashShown(): Boolean {
    return splashShown
}

fun setSplashShown(splashShown: Boolean) {
    com.tellavo.zao.ui.splash.splashShown = splashShown
}
