/*
 * Maps an image or video Uri to a filesystem path. resolvePath returns the path of file and
 * scheme-less Uris directly and asks the content resolver for the _data column of content Uris.
 * When that yields nothing, it falls back to fileProviderPath, which rebuilds the path from this
 * app's own FileProvider configuration. Other schemes give null.
 */
package com.tellavo.zao.util.upload;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.text.TextUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.List;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** Turns a picked/cropped image or video Uri into a file path: file:// paths as they are, content:// through the _data column. */
public class UriPathResolver {

    public static String resolvePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a bare path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception ignored) {
            }
            return fileProviderPath(context, uri);
        }
        return null;
    }

    /** A content Uri of this app's FileProvider (no _data column) maps back to its file through the provider's path roots. */
    private static String fileProviderPath(Context context, Uri uri) {
        List<String> segments = uri.getPathSegments();
        ProviderInfo info = context.getPackageManager().resolveContentProvider(uri.getAuthority(), PackageManager.GET_META_DATA);
        // Needs a root name plus at least one file segment, and only providers declared by this
        // app's package are mapped.
        if (info == null || segments.size() < 2 || !context.getPackageName().equals(info.packageName)) {
            return null;
        }
        try (XmlResourceParser xml = info.loadXmlMetaData(context.getPackageManager(), "android.support.FILE_PROVIDER_PATHS")) {
            while (xml != null && xml.next() != XmlPullParser.END_DOCUMENT) {
                // The first path segment selects the paths entry whose name attribute matches it.
                if (xml.getEventType() != XmlPullParser.START_TAG || !segments.get(0).equals(xml.getAttributeValue(null, "name"))) {
                    continue;
                }
                File root;
                switch (xml.getName()) {
                    case "files-path": root = context.getFilesDir(); break;
                    case "cache-path": root = context.getCacheDir(); break;
                    case "external-path": root = Environment.getExternalStorageDirectory(); break;
                    case "external-files-path": root = context.getExternalFilesDir(null); break;
                    case "external-cache-path": root = context.getExternalCacheDir(); break;
                    case "root-path": root = new File("/"); break;
                    // Unknown tags are skipped and the search goes on.
                    default: continue;
                }
                String path = xml.getAttributeValue(null, "path");
                // Example: with <cache-path name="shots" path="pics"/>, the Uri path
                // /shots/a/b.jpg becomes cacheDir/pics/a/b.jpg; getCanonicalPath then resolves any
                // .. or symlinks.
                File file = new File(path == null ? root : new File(root, path), TextUtils.join("/", segments.subList(1, segments.size())));
                return file.getCanonicalPath();
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
