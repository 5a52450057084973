/*
 * Collects helpers that reach the app through AppDirs.getApplication(). They pick random
 * placeholder colors, load images with a preview-URL fallback, and cache a face feature's three
 * files before recording their paths on the FeatureMedia. They also build OkHttp text and file
 * parts and the JSON that describes faces, parse comma-separated colors, and wrap clipboard, app
 * launching and error reporting. loadImage takes its color from getRandomColor, and the text body
 * builders share toTextRequestBody, which turns empty text into null.
 */
package com.tellavo.zao.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.db.FeatureMedia;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.mm.rifle.Rifle;
import com.mm.rifle.exception.RifleException;
import com.mm.rifle.exception.RifleExceptionType;
import com.mm.util.StringUtils2;

import java.io.File;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {

    /**
     * Sixteen color resources; getRandomColor resolves one when it is called, so it returns a
     * color int, not a resource id.
     */
    public static final int[] randomColors = new int[]{R.color.random_color1, R.color.random_color2, R.color.random_color3, R.color.random_color4, R.color.random_color5, R.color.random_color6, R.color.random_color7, R.color.random_color8, R.color.random_color9, R.color.random_color10, R.color.random_color11, R.color.random_color12, R.color.random_color13, R.color.random_color14, R.color.random_color15, R.color.random_color16};
    private static Random random = new Random();

    public static int getRandomColor() {
        return AppDirs.getApplication().getResources().getColor(randomColors[random.nextInt(randomColors.length)]);
    }

    public static void loadImage(String imageUrl, String imagePreloadUrl, ImageView imageView) {
        // Each call draws a new random placeholder color, so repeated loads into the same view may
        // use different colors.
        loadImageWithPlaceholder(imageUrl, imagePreloadUrl, imageView, CommonUtil.getRandomColor(), true);
    }

    public static void loadImageWithPlaceholder(String imageUrl, String imagePreloadUrl, ImageView imageView, int placeholderColor, boolean setPlaceholder) {
        // The main URL is loaded as WebP with the preload URL attached. Only when the main URL is
        // empty is the preload URL loaded alone, and with both empty the view is left untouched.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.fromUrl(imageUrl)
                .setWebp(true).setPreloadUrl(imagePreloadUrl)
                .setPlaceholderColor(placeholderColor)
                .into(imageView);
        } else {
            if (!TextUtils.isEmpty(imagePreloadUrl)) {
                ImageLoader.fromUrl(imagePreloadUrl)
                    .setPlaceholderColor(placeholderColor)
                    .into(imageView);
            }
        }
    }

    public static boolean cacheFeatureFiles(FeatureMedia media) {
        // The bitmap and the big-feature bytes are required; when either is missing, or media is
        // null, nothing is written and false is returned.
        if (media != null && media.getFace_big_features_() != null && media.getFaceBitmap() != null) {
            File imageFile = FilePathUtil.getFaceImgFile(media.getFeatureId());
            boolean isImageFileReady = false;
            // An existing non-empty file is reused as it is, so each file is written once per
            // feature id; a zero-length file is written again.
            if (imageFile.exists() && imageFile.length() > 0L) {
                isImageFileReady = true;
            }

            if (!isImageFileReady) {
                isImageFileReady = ImageUtils2.saveAsPng(media.getFaceBitmap(), imageFile);
            } else {
                MDLog.i("ZAO", "Feature Image  已经缓存" + imageFile.getAbsolutePath());
            }

            File dataFile = FilePathUtil.getBigFaceDataFile(media.getFeatureId());
            boolean isDataFileReady = false;
            if (dataFile.exists() && dataFile.length() > 0L) {
                isDataFileReady = true;
            }

            if (!isDataFileReady) {
                isDataFileReady = FileUtils.writeBytes(media.getFace_big_features_(), dataFile);
            } else {
                MDLog.i("ZAO", "Feature Data  已经缓存" + dataFile.getAbsolutePath());
            }

            File dataImgFile = FilePathUtil.getBigFaceDataImgFile(media.getFeatureId());
            boolean isDataImgFileReady = false;
            if (dataImgFile.exists() && dataImgFile.length() > 0L) {
                isDataImgFileReady = true;
            }

            if (!isDataImgFileReady) {
                isDataImgFileReady = FileUtils.writeBytes(media.getImgBuf(), dataImgFile);
            } else {
                MDLog.i("ZAO", "Feature Data Img 已经缓存" + dataImgFile.getAbsolutePath());
            }
            // Paths and use time are set only when all three files are ready. If one write fails,
            // the files already written stay on disk and are reused by the next call for the same
            // feature id.
            if (isImageFileReady && isDataFileReady && isDataImgFileReady) {
                media.setImagePath(imageFile.getAbsolutePath());
                media.setFaceDataPath(dataFile.getAbsolutePath());
                media.setFaceDataImgPath(dataImgFile.getAbsolutePath());
                media.setUseTime(System.currentTimeMillis());
                return true;
            }
        }

        return false;
    }

    public static RequestBody toTextRequestBody(String value) {
        // Empty text gives null instead of a body, so callers must handle a missing part.
        if (StringUtils2.isEmpty(value)) {
            return null;
        } else {
            return RequestBody.create(MediaType.parse("text/plain"), value);
        }
    }

    public static RequestBody toRequestBody(String value) {
        return toTextRequestBody(value);
    }

    public static RequestBody buildFeatureRequestBody(FeatureMedia faceItem) {
        JSONArray jsonArray = new JSONArray();

        try {
            JSONObject thumbObj = new JSONObject();
            thumbObj.put("key", "thumb");
            jsonArray.put(thumbObj);
            JSONObject thumbBlurObj = new JSONObject();
            thumbBlurObj.put("key", "thumb_blur");
            jsonArray.put(thumbBlurObj);
            JSONObject photoObj;
            // The stored app int "112_data_type" (default 0) picks the third key: 0 gives "photo",
            // any other value gives "img". With a non-null faceItem the array reads
            // [{"key":"thumb"},{"key":"thumb_blur"},{"key":"photo","qa":{"qualityScore":…}}].
            if (KvStorage.getAppInt("112_data_type", 0) == 0) {
                photoObj = new JSONObject();
                photoObj.put("key", "photo");
                if (faceItem != null) {
                    JSONObject qaObj = new JSONObject();
                    qaObj.put("qualityScore", faceItem.getScore());
                    photoObj.put("qa", qaObj);
                }

                jsonArray.put(photoObj);
            } else {
                photoObj = new JSONObject();
                photoObj.put("key", "img");
                if (faceItem != null) {
                    JSONObject qaObj = new JSONObject();
                    qaObj.put("qualityScore", faceItem.getScore());
                    photoObj.put("qa", qaObj);
                }

                jsonArray.put(photoObj);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The array text is at least "[]", so this never takes the null branch of
        // toTextRequestBody.
        return toTextRequestBody(jsonArray.toString());
    }

    public static MultipartBody.Part createFilePart(String partName, String filePath) {
        File file = new File(filePath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // Every file part carries the fixed file name "tmp_name", whatever filePath is.
        return MultipartBody.Part.createFormData(partName, "tmp_name", requestBody);
    }

    @Deprecated
    public static int parseColor(String colorData) {
        // The accent color is returned for empty input, for a part count other than three or four,
        // and for any parse error; unlike ColorParser, five parts fall back rather than use the
        // first three.
        int color = AppDirs.getApplication().getResources().getColor(R.color.colorAccent);
        if (TextUtils.isEmpty(colorData)) {
            return color;
        } else {
            try {
                String[] c = colorData.split(",");
                if (c.length == 3) {
                    color = Color.rgb(Integer.valueOf(c[0]), Integer.valueOf(c[1]), Integer.valueOf(c[2]));
                } else if (c.length == 4) {
                    color = Color.argb(Integer.valueOf(c[0]), Integer.valueOf(c[1]), Integer.valueOf(c[2]), Integer.valueOf(c[3]));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return color;
        }
    }

    public static void copyToClipboard(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) AppDirs.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            // The text also serves as the clip label; failures such as a missing clipboard service
            // are only printed.
            ClipData clip = ClipData.newPlainText(text, text);
            clipboard.setPrimaryClip(clip);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String getString3(int stringResId) {
        return AppDirs.getApplication().getResources().getString(stringResId);
    }

    public static void openWeChat(Context context) {
        try {
            Intent intent = new Intent();
            // Targets a fixed package and launcher activity of another app. NEW_TASK lets a
            // non-activity context start it, and if that app is absent the exception from
            // startActivity is caught and printed.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public static JSONArray buildFaceIdJsonArray(String faceId, String faceFeatureId, String remoteId) {
        JSONArray faceIdsJs = new JSONArray();
        JSONObject faceIdJs = new JSONObject();

        try {
            // All three keys are put each time, unlike buildFaceJsonWithRemoteId, which skips an
            // empty remoteId.
            faceIdJs.put("faceid", faceId);
            faceIdJs.put("featureid", faceFeatureId);
            faceIdJs.put("remoteid", remoteId);
            faceIdsJs.put(faceIdJs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return faceIdsJs;
    }

    public static JSONObject buildFaceJson(String faceId, String faceFeatureId) {
        // Passes null, so the result has no remoteid key.
        return buildFaceJsonWithRemoteId(faceId, faceFeatureId, null);
    }

    public static JSONObject buildFaceJsonWithRemoteId(String faceId, String faceFeatureId, String remoteId) {
        JSONObject faceIdJs = new JSONObject();

        try {
            faceIdJs.put("faceid", faceId);
            faceIdJs.put("featureid", faceFeatureId);
            if(!TextUtils.isEmpty(remoteId)){
                faceIdJs.put("remoteid", remoteId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return faceIdJs;
    }

    public static void reportError(String action, String exception) {
        // Wraps the action name and message as a Java-type exception record for the crash
        // reporter.
        Rifle.reportException(new RifleException.Builder(RifleExceptionType.JAVA)
            .name(action).reason(exception).build());
    }

    public static void reportError(Throwable throwable){
        Rifle.reportException(throwable);
    }
}
