package com.tellavo.zao.hotfix.tinker;

/**
 * Build facts for hot-fix: {@code buildCode} is this build's code, the base version a patch must name;
 * {@code enabled} turns on the patch-result toasts (debug builds).
 */
public class BuildInfo {
    public static boolean enabled = false;
    public static int buildCode = 304;
}
