package com.tellavo.zao.util;

import android.content.Context;
import android.net.Uri;

import com.tellavo.zao.util.upload.UriPathResolver;

/** File path of a picked image's Uri (null when it has none). */
public class UriUtils {

    public static String getPath(Context context, Uri uri) {
        return UriPathResolver.resolvePath(context, uri);
    }

    public static String getRealPath(Context context, Uri uri) {
        return UriPathResolver.resolvePath(context, uri);
    }
}
