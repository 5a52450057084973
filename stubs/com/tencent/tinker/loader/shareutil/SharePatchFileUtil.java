/*
 * Stand-in for Tinker's SharePatchFileUtil (hot patching SDK, not served by Maven Central).
 */
package com.tencent.tinker.loader.shareutil;

import java.io.File;

public class SharePatchFileUtil {
    public static boolean safeDeleteFile(File file) {
        return file == null || !file.exists() || file.delete();
    }
}
