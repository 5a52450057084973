/*
 * Decides whether recorded face frames match a reference image and pass a liveness check, and can
 * dump the frames to a zip for debugging. calculateData turns each camera frame into a FrameData
 * through MMCVExtractor and rejects the run when too few frames are live. It then compares each
 * frame's face features with the reference face and accepts when at least 80% of all frames match.
 * The two static lists hold the latest frames and are shared by calculateData, the prepare
 * methods, saveDebugInfo and clear(), so a debug dump writes whatever those lists hold at that
 * moment.
 */
package com.tellavo.zao.ui.choosemedia.recorder.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.core.glcore.vision.FrameResult;
import com.galravan.mdlog.MDLog;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.choosemedia.FeatureConfigs;
import com.tellavo.zao.ui.choosemedia.face.FaceFeatureExtractor;
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper;
import com.tellavo.zao.util.FilePathUtil;
import com.tellavo.zao.util.toast.Toaster;
import com.mm.util.StringUtils2;
import com.seldevia.facefeatures.SeldeViaFeatures;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class VerifyCalculator {

    /**
     * Replaced by a fresh list at the start of calculateData and of each prepare method;
     * saveDebugInfo only empties them, while clear() also sets them to null.
     */
    private static List<FrameData> detectFrames;
    public static List<FrameData> aliveFrames;

    /**
     * Formats confidences with two decimals for debug file names.
     */
    private static DecimalFormat format = new DecimalFormat("0.00");

    /**
     * 校验数据
     *
     * @param imagePath  头像数据
     * @param faceDatas  人脸检测数据
     * @param aliveDatas 活体检测数据
     */
    public static VerifyRes calculateData(String imagePath, List<FrameResult> faceDatas, List<FrameResult> aliveDatas) {
        // 采集数据
        if(detectFrames != null) {
            detectFrames.clear();
            detectFrames = null;
        }
        if(aliveFrames != null) {
            aliveFrames.clear();
            aliveFrames = null;
        }
        // The new lists are created before any early return, so an E1 or E2 result leaves them
        // empty rather than holding frames from a previous run.
        detectFrames = new CopyOnWriteArrayList<>();
        aliveFrames = new CopyOnWriteArrayList<>();
        // res is built from the raw inputs before validation, and every return path below reports
        // through it.
        VerifyRes res = VerifyRes.fromDetection(faceDatas, aliveDatas);

        long startTime = System.currentTimeMillis();
        MDLog.i("zao_verify", "calculateData is called");

        // Result codes are -1/E1 for no face frames, -2/E2 for no alive frames, -3/E3 for low
        // liveness, -4/E4 for no face in the reference image or too few matches, and 0 for
        // success.
        if(faceDatas == null || faceDatas.isEmpty()) {
            MDLog.i("zao_verify", "prepareData data is empty");
            return res.withResult(-1, "E1");
        }

        if(aliveDatas == null || aliveDatas.isEmpty()) {
            MDLog.i("zao_verify", "aliveData data is empty");
            return res.withResult(-2, "E2");
        }

        // 数据采集
        long prepareStartTime = System.currentTimeMillis();
        MDLog.i("zao_verify", "prepareData --> extractMMCVInfo start");
        // Each input frame adds one list entry in input order, so list positions match the
        // numbering of the debug files.
        for (FrameResult frameResult : faceDatas) {
            FrameData frameData = MMCVExtractor.getInstance().extractFromFrame(frameResult);
            detectFrames.add(frameData);
        }
        MDLog.i("zao_verify", "prepareData --> extractMMCVInfo end, time:" +
                (System.currentTimeMillis() - prepareStartTime) + "ms, size:" + detectFrames.size());

        long aliveStartTime = System.currentTimeMillis();
        MDLog.i("zao_verify", "aliveData --> extractAliveMMCVInfo start");
        for (FrameResult frameResult : aliveDatas) {
            FrameData frameData = MMCVExtractor.getInstance().extractFromFrame(frameResult);
            aliveFrames.add(frameData);
        }
        MDLog.i("zao_verify", "aliveData --> extractAliveMMCVInfo end, time:" +
                (System.currentTimeMillis() - aliveStartTime) + "ms, size:" + aliveFrames.size());

        // step1、校验liveness
        int livenessSum = 0;
        // hasFace carries the first face's liveness flag from MMCVExtractor, so this counts live
        // frames, not merely detected faces.
        for (FrameData frameData : aliveFrames) {
            if(frameData.hasFace) {
                livenessSum++;
            }
        }
        for (FrameData frameData : detectFrames) {
            if(frameData.hasFace) {
                livenessSum++;
            }
        }

        // The liveness ratio pools both lists. For example, 7 live frames out of 10 gives 0.7,
        // which is then compared with MMCVHelper.qualityThreshold.
        float liveFactor = livenessSum / (float)(aliveFrames.size() + detectFrames.size());
        MDLog.i("zao_verify", "live factor:" + liveFactor);

        if(liveFactor < MMCVHelper.qualityThreshold) {
            MDLog.i("zao_verify", "liveCount factor less");
            return res.withResultAndScore(-3, "E3", liveFactor);
        }

        // step2、校验相似度
        int totalSize = detectFrames.size() + aliveFrames.size();
        int successCount = 0;

        // The extractor and the comparer are created per call and released on both exits below.
        FaceFeatureExtractor faceFeatureExtractor = new FaceFeatureExtractor();
        faceFeatureExtractor.loadModel();
        SeldeViaFeatures seldeViaFeatures = new SeldeViaFeatures();
        FrameData headProcessData = MMCVExtractor.getInstance().extractFromPath(imagePath);
        // No face in the reference image: no frame can match it.
        if (headProcessData == null) {
            seldeViaFeatures.Release();
            faceFeatureExtractor.release();
            return res.withResult(-4, "E4");
        }
        // Reference features come from the big-feature data of the first face found in the image.
        float[] headFeatures = faceFeatureExtractor.extractFeatures(headProcessData.imageData);
        float headCompareVal;

        MDLog.i("zao_verify", "compare aliveDetectData, size:" + aliveFrames.size());
        // Frames without feature bytes, or whose extraction returns null, add nothing to
        // successCount but still count in totalSize.
        for (FrameData frameData : aliveFrames) {
            // 计算相似度
            if(frameData.imageData == null || frameData.imageData.length == 0) {
                continue;
            }
            float[] faceFeature = faceFeatureExtractor.extractFeatures(frameData.imageData);
            if(faceFeature == null) {
                continue;
            }
            headCompareVal = seldeViaFeatures.CompareFeatures(headFeatures, faceFeature);
            // The score is kept on the frame so debug file names can show it.
            frameData.confidence = headCompareVal;
            MDLog.i("zao_verify", "compareFeatures: compareVal:" + headCompareVal);
            // Only a score strictly above matchThreshold counts as a match.
            if(headCompareVal > MMCVHelper.matchThreshold) {
                successCount ++;
            }
            // Stops as soon as enough matches exist; with 10 frames in total the loop ends at the
            // 8th match, since 8/10 = 0.8.
            if(successCount / (float) totalSize >= 0.8) {
                // 只需要满足80%即可.
                MDLog.i("zao_verify", "compare success");
                break;
            }
        }

        MDLog.i("zao_verify", "compare prepareDetectData, size:" + detectFrames.size());
        // Keeps counting from the alive-frame total; if the first loop already reached 80%, this
        // loop hits the same break after its first comparison.
        for (FrameData frameData : detectFrames) {
            // 计算相似度
            if(frameData.imageData == null || frameData.imageData.length == 0) {
                continue;
            }

            float[] faceFeature = faceFeatureExtractor.extractFeatures(frameData.imageData);
            if(faceFeature == null) {
                continue;
            }
            headCompareVal = seldeViaFeatures.CompareFeatures(headFeatures, faceFeature);
            frameData.confidence = headCompareVal;
            MDLog.i("zao_verify", "compareFeatures: compareVal:" + headCompareVal);
            if(headCompareVal > MMCVHelper.matchThreshold) {
                successCount ++;
            }
            if(successCount / (float) totalSize >= 0.8) {
                // 只需要满足80%即可.
                MDLog.i("zao_verify", "compare success");
                break;
            }
        }

        seldeViaFeatures.Release();
        faceFeatureExtractor.release();


        // Debug output is written only when the stored flag is on; it runs before the decision
        // below and empties both lists.
        if(KvStorage.getAppBoolean("key_zao_verify_output_debug", false)) {
            Toaster.show("开始输出debug信息");
            saveDebugInfo(imagePath);
            Toaster.show("输出debug信息完成");
        }

        // Uses the same ratio as the early exit: 7 matches out of 10 frames gives 0.7 and fails
        // with -4/E4, while 8 gives 0.8 and passes with code 0.
        float factor = successCount / (float) totalSize;
        MDLog.i("zao_verify", "calculateData: time:" +
                (System.currentTimeMillis() - startTime) + "ms, " +
                "compare sum:" + totalSize
                + ", successCount:" + successCount + ", factor:" + factor);

        if(factor < 0.8) {
            MDLog.i("zao_verify", "compare success");
            return res.withResult(-4, "E4");
        } else {
            return res.setResultCode(0);
        }
    }

    /**
     * Drops both shared lists so a later debug dump writes no frames.
     */
    public static void clear() {
        if(detectFrames != null) {
            detectFrames.clear();
            detectFrames = null;
        }
        if(aliveFrames != null) {
            aliveFrames.clear();
            aliveFrames = null;
        }
    }

    /**
     * Deletes depth-first, removing children before their directory, since a non-empty directory
     * cannot be deleted.
     */
    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Stores raw frames without analysis: frameIndex goes to width and detectIndex to height, as
     * saveFrameImage expects, and hasFace and confidence are left unset.
     */
    public static void prepareDetectData(List<FrameResult> faceDatas) {
        if(detectFrames != null) {
            detectFrames.clear();
            detectFrames = null;
        }
        detectFrames = new CopyOnWriteArrayList<>();
        for(FrameResult frameResult : faceDatas) {
            FrameData frameData = new FrameData();
            frameData.maskData = frameResult.data;
            frameData.width = frameResult.frameIndex;
            frameData.height = frameResult.detectIndex;
            detectFrames.add(frameData);
        }
    }

    /**
     * Does the same as prepareDetectData, but for the alive list.
     */
    public static void prepareAliveData(List<FrameResult> aliveDatas) {
        if(aliveFrames != null) {
            aliveFrames.clear();
            aliveFrames = null;
        }
        aliveFrames = new CopyOnWriteArrayList<>();
        for(FrameResult frameResult : aliveDatas) {
            FrameData frameData = new FrameData();
            frameData.maskData = frameResult.data;
            frameData.width = frameResult.frameIndex;
            frameData.height = frameResult.detectIndex;
            aliveFrames.add(frameData);
        }
    }

    /**
     * Wipes the whole debug directory, including earlier zips, then writes the reference image and
     * one image per stored frame into its info folder and zips that folder; getInfoFile recreates
     * the folders after the wipe.
     */
    public static String saveDebugInfo(String head) {
        // This prefix is shared by every frame file in one dump, e.g. <millis>_p_1 for the first
        // detect frame and <millis>_a_1 for the first alive frame.
        String timeIndentify = System.currentTimeMillis() + "_";
        deleteRecursively(VerifyCalculator.getDebugDir());
        // 保存参考图
        if(!StringUtils2.isEmpty(head)) {
            // A reference given as a web address is stored only as text in c_url.txt; a local path
            // is decoded and saved as c.jpg.
            if(head.contains("https://") || head.contains("http://")) {
                // 网络地址只保存链接
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(getInfoFile("c_url.txt"));
                    fos.write(head.getBytes());
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    MDLog.printErrStackTrace("zao_verify", e);
                } finally {
                    closeQuietly(fos);
                }
            } else {
                Bitmap bitmap = MMCVHelper.optimizeBitmap(head).bitmap;
                FeatureConfigs.INSTANCE.saveBitmapAsPng(getInfoFile("c.jpg"), bitmap);
                bitmap.recycle();
            }
        }

        if(detectFrames != null) {
            FrameData frameData;
            for (int i = 0; i < detectFrames.size(); i++) {
                frameData = detectFrames.get(i);
                saveFrameImage(frameData, timeIndentify + "p_" + (i + 1));
            }
        }

        if(aliveFrames != null) {
            FrameData frameData;
            for (int i = 0; i < aliveFrames.size(); i++) {
                frameData = aliveFrames.get(i);
                saveFrameImage(frameData, timeIndentify + "a_" + (i + 1));
            }
        }
        // The zip is written beside the info folder, named by the current time with an _error
        // suffix, and its path is returned.
        String zipPath = new File(getDebugDir(), new Date().getTime() + "_error").getAbsolutePath();
        zipDirectory(getInfoDir().getAbsolutePath(), zipPath);
        // The lists are emptied but kept, so a later dump in the same run saves no frames.
        if(detectFrames != null) {
            detectFrames.clear();
        }
        if(aliveFrames != null) {
            aliveFrames.clear();
        }
        return zipPath;
    }

    /**
     * Zips only the direct children of srcFolder, each as an entry named by its file name, copying
     * through a 1 KB buffer until read reports no more bytes.
     */
    private static void zipDirectory(String srcFolder, String destZipFile) {
        FileOutputStream fos = null;
        ZipOutputStream zipOut = null;
        FileInputStream fis = null;
        try {
            fos = new FileOutputStream(destZipFile);
            zipOut = new ZipOutputStream(fos);
            File fileToZip = new File(srcFolder);
            File[] fileChildren = fileToZip.listFiles();
            MDLog.i("zao_verify", "Zip directory: " + fileToZip.getName());
            for (int i = 0; i < fileChildren.length; i++) {
                MDLog.i("zao_verify", "Adding file: " + fileChildren[i].getName());
                byte[] buffer = new byte[1024];
                fis = new FileInputStream(fileChildren[i]);
                zipOut.putNextEntry(new ZipEntry(fileChildren[i].getName()));
                int length;
                while ((length = fis.read(buffer)) > 0) {
                    zipOut.write(buffer, 0, length);
                }
                zipOut.closeEntry();
                fis.close();
                // Set to null after closing, so finally closes it only when an exception left it
                // open.
                fis = null;
            }
            zipOut.close();
        } catch (IOException e) {
            MDLog.printErrStackTrace("zao_verify", e);
        } finally {
            closeQuietly(fis);
            closeQuietly(zipOut);
            closeQuietly(fos);
        }
    }

    /**
     * Closes without throwing: a failure is logged and a null argument is ignored.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            MDLog.printErrStackTrace("zao_verify", e);
        }
    }

    /**
     * Rotating swaps the dimensions, so the bitmap is built height wide and width high; the file
     * name records the liveness flag and the confidence with its dot replaced, e.g. 0.8734 becomes
     * 0_87.
     */
    private static void saveFrameImage(FrameData frameData, String prefix) {
        byte[] data = rotateNv21(frameData.maskData, frameData.width, frameData.height);
        Bitmap bitmap = toBitmap(data, frameData.height, frameData.width);
        String confidence = format.format(frameData.confidence).replace(".", "_");
        FeatureConfigs.INSTANCE.saveBitmapAsPng(getInfoFile(prefix + "_l_" + frameData.hasFace + "_c_" + confidence +".jpg"), bitmap);
        bitmap.recycle();
    }

    /**
     * Converts NV21 bytes to a Bitmap by compressing them to an in-memory JPEG at quality 80 and
     * decoding it, and returns null if an IOException occurs.
     */
    private static Bitmap toBitmap(byte[] data, int width, int height) {
        Bitmap bmp = null;
        try {
            YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, width, height), 80, baos);
            bmp = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
            baos.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return bmp;
    }

    /**
     * mkdir creates only the last level, so the parent directory must already exist.
     */
    public static File getDebugDir() {
        File dir = new File(FilePathUtil.getZaoDir(), "/ZaoDetector");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    private static File getInfoDir() {
        File dir = new File(getDebugDir(), "info");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    private static File getInfoFile(String filename) {
        File dir = new File(getDebugDir(), "info");
        if (!dir.exists()) {
            dir.mkdir();
        }
        return new File(dir, filename);
    }

    /**
     * Rotates an NV21 frame 90° counterclockwise. Each output row is an input column, taken from
     * the rightmost column leftward and read top to bottom. With width 4 and height 2, the output
     * starts with data[3], data[7], data[2], data[6].
     */
    private static byte[] rotateNv21(byte[] data, int width, int height) {
        byte[] temp = new byte[width * height * 3 / 2];
        int cursor = 0;
        int rotatedCursor = width * height;
        for (int h = width - 1; h >= 0; h--) {
            for (int w = 0; w < height; w++) {
                temp[cursor++] = data[w * width + h];
            }
        }
        // Chroma rows hold interleaved V and U bytes at half height. Stepping h down by 2 from
        // width-1 copies each pair at h-1 and h together, which keeps V before U when width is
        // even, since h-1 is then even.
        for (int h = width - 1; h > 0; h -= 2) {
            for (int w = 0; w < height / 2; w++) {
                temp[rotatedCursor++] = data[width * height + w * width + h - 1];
                temp[rotatedCursor++] = data[width * height + w * width + h];
            }
        }

        return temp;
    }

}
