/*
 * Static file helpers for the app: copying assets and streams, reading and writing bytes, strings
 * and serialized objects, handling file extensions, and unzipping with path checks. Directory
 * lookups share two static fields. APP_HOME_PATH is filled lazily by initAppHomeDir from external
 * storage. KEY_UNIQUE_ID is set by setUniqueIDKey or resetCurrentUser and replaces "%s" in MDir
 * names. All getDir, getFile and isExis overloads go through getDir(MDir), which calls
 * initAppHomeDir first. Many helpers swallow errors and return false or null, while
 * unzipWithExeption, renameTo, copyFile(File, File) and the writeStr/readStr variants let
 * IOExceptions propagate.
 */
package com.dorviria.xscan.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.dorviria.xscan.app.MAppContext;
import com.dorviria.xscan.utils.keepflag.KeepAllFlagInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil implements KeepAllFlagInterface {

    /**
     * Substrings rejected anywhere in a zip entry name by validEntry; unzipWithExeption follows
     * this with a canonical-path check.
     */
    public static final String[] INVALID_ZIP_ENTRY_NAME = new String[]{"../", "~/"};

    /**
     * Returns true only when the whole asset was copied; an IOException is printed and gives
     * false. Both streams are passed to Utils.closeStream in every case.
     */
    public static boolean copyAssets(final Context context, final String src, final File target) {
        if (TextUtils.isEmpty(src) || target == null) {
            return false;
        }
        FileOutputStream out = null;
        boolean flg = false;
        InputStream is = null;
        try {
            AssetManager mAssets = context.getAssets();
            is = mAssets.open(src);
            out = new FileOutputStream(target);
            copyFile(is, out);
            flg = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utils.closeStream(is);
            Utils.closeStream(out);
        }
        return flg;
    }

    /**
     * Copies until end of stream in 1 KB chunks. Neither stream is flushed or closed here, so the
     * caller keeps ownership of both.
     */
    public static void copyFile(final InputStream in, final OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int readCount = 0;
        while ((readCount = in.read(buffer)) != -1) {
            out.write(buffer, 0, readCount);
        }

    }

    /**
     * Depth-first: children go first because File.delete fails on a non-empty directory. Failed
     * deletes are ignored. listFiles returns null for a plain file, and the final delete then
     * still removes it.
     */
    public static void deleteDir(File dir) {
        if (dir == null)
            return;
        File[] files = dir.listFiles();
        if (files != null)
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDir(file);
                } else {
                    file.delete();
                }
            }
        dir.delete();
    }

    /**
     * Truncates to whole KB before converting. 1,572,864 bytes gives 1536 KB, then 1.5 MB,
     * returned as "1.5M". Exactly 1,048,576 bytes gives 1.0 MB, which is not greater than 1, so
     * the result is "1024K". The decimal separator follows the default locale.
     */
    public static String formartFileSize(long fileS) {

        long fileSizeKB = fileS / 1024;
        double fileSizeMB = fileSizeKB / 1024.0F;
        if (fileSizeMB > 1) {
            NumberFormat df = NumberFormat.getNumberInstance();
            df.setMaximumFractionDigits(2);
            return df.format(fileSizeMB) + "M";
        }
        return fileSizeKB + "K";
    }

    /**
     * 获取data目录
     *
     * @return file
     */
    public static File getDataDir() {
        // Context.getDir creates the directory on demand and prefixes "app_" to the name within
        // the app's private storage.
        return MAppContext.getContext().getDir("data", Context.MODE_PRIVATE);
    }

    /**
     * Needs external storage mounted, because initAppHomeDir throws otherwise. Each "%s" is
     * replaced by KEY_UNIQUE_ID: with id "42", "user_%s/img" becomes "user_42/img", and with an
     * empty id it becomes "user_/img". The mkdirs result is not checked.
     */
    public static File getDir(MDir dir) throws Exception {
        initAppHomeDir();
        String dirPath = dir.toString();
        if (dirPath.contains("%s"))
            dirPath = replaceAll(dirPath, "%s", KEY_UNIQUE_ID);

        if (TextUtils.isEmpty(dirPath))
            return null;
        File result = new File(APP_HOME_PATH, dirPath);
        if (!result.exists())
            result.mkdirs();
        return result;
    }

    /**
     * If getDir returns null, new File(null, fileName) falls back to a path relative to the
     * working directory.
     */
    public static File getFile(MDir dir, String fileName) throws Exception {
        File dirs = FileUtil.getDir(dir);
        return new File(dirs, fileName);
    }

    /**
     * Only '/' counts as a directory separator. For "dir.v2/file" the dot at 3 comes before the
     * slash at 6, so the result is -1. For "a/b.txt" it is 3.
     */
    public static int indexOfExtension(final String filename) {
        if (filename == null) {
            return -1;
        }
        int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
        int lastSeparator = filename.lastIndexOf(DIRECTORY_SEPARATOR);
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    /**
     * The mounted check runs before the cached-path check, so this throws whenever storage is
     * unmounted, even if APP_HOME_PATH is already set.
     */
    public static void initAppHomeDir() throws Exception {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            throw new Exception("External storage not mounted");
        if (!TextUtils.isEmpty(APP_HOME_PATH))
            return;
        try {
            String baseDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            if (!baseDir.endsWith("/"))
                baseDir += "/";
            APP_HOME_PATH = baseDir + MDir.mn;
        } catch (Exception e) {
            // Cleared on failure so that the next call tries again instead of using a half-built
            // path.
            APP_HOME_PATH = null;
            throw e;
        }
    }

    public static boolean isExis(MDir dir, String fileName) throws Exception {
        File dirs = FileUtil.getDir(dir);
        File file = new File(dirs, fileName);
        return file.exists();
    }

    /**
     * True after setUniqueIDKey gives a non-empty key; resetCurrentUser makes it false again.
     */
    public static boolean isUserFileValid() {
        return !TextUtils.isEmpty(KEY_UNIQUE_ID);
    }

    public static boolean isValidFile(File f) {
        // An existing file of zero bytes also counts as invalid.
        if (f == null || !f.exists() || f.length() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * 创建一个新文件<br>
     * 如果此文件已存在，则不做任何操作
     *
     * @return File
     */
    public static File newFile(String filePath) {
        // Parent directories are not created, and any failure is swallowed. The returned File may
        // therefore not exist, which writeStr(String, String, boolean) checks afterwards.
        File file = new File(filePath);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Throwable t) {
        }
        return file;
    }

    /**
     * Returns null for a null or missing file and on an IOException. Otherwise it returns an array
     * sized from available() and filled by one read.
     */
    public static byte[] readBytes(File file) {
        byte[] bytes = null;
        if (file == null || !file.exists())
            return bytes;
        FileInputStream s = null;
        try {
            s = new FileInputStream(file);
            bytes = new byte[s.available()];
            s.read(bytes);
        } catch (IOException e) {
            bytes = null;
        } finally {
            Utils.closeStream(s);
        }
        return bytes;
    }

    /**
     * Closes the reader it was given, also when reading fails, so the caller must not use it
     * afterwards.
     */
    public static String readFully(Reader reader) throws IOException {
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[1024];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, count);
            }
            return writer.toString();
        } finally {
            Utils.closeStream(reader);
        }
    }

    /**
     * Any Throwable, such as a missing file, a null file or an unknown class, gives null. The same
     * null is returned when null was actually stored.
     */
    public static Object readObjectFromFile(File file) {
        ObjectInputStream input = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            input = new ObjectInputStream(new BufferedInputStream(fis));
            return input.readObject();
        } catch (Throwable e) {
        } finally {
            Utils.closeStream(fis);
            Utils.closeStream(input);
        }
        return null;
    }

    /**
     * A missing file gives an empty string, while a null file throws NullPointerException. Bytes
     * are decoded with the platform default charset, which on Android is UTF-8, the same as
     * writeStr uses.
     */
    public static String readStr(File file) throws IOException {
        if (!file.exists())
            return "";
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            is = new BufferedInputStream(new FileInputStream(file));
            byte[] b = new byte[4096];
            baos = new ByteArrayOutputStream();
            int cnt = 0;
            while ((cnt = is.read(b)) != -1)
                baos.write(b, 0, cnt);
            return new String(baos.toByteArray());
        } catch (IOException e) {
            throw e;
        } finally {
            Utils.closeStream(is);
            Utils.closeStream(baos);
        }
    }

    public static final char DIRECTORY_SEPARATOR = '/';
    public static final char EXTENSION_SEPARATOR = '.';

    /**
     * "a/b.tar.gz" becomes "a/b.tar", and ".bashrc" becomes "" because its dot is at index 0.
     */
    public static String removeExtension(final String filename) {
        if (filename == null) {
            return null;
        }
        int index = indexOfExtension(filename);
        if (index == -1) {
            return filename;
        } else {
            return filename.substring(0, index);
        }
    }

    /**
     * Copies and then deletes instead of renaming, so it also works across filesystems. The source
     * is deleted only after the copy finished; if copying throws, oldF stays and newF may be left
     * partial. The delete result is ignored.
     */
    public static void renameTo(File oldF, File newF) throws IOException {
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(oldF);
            fos = new FileOutputStream(newF);

            byte[] buffer = new byte[2048];
            int nbread = 0;
            while ((nbread = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, nbread);
            }

            oldF.delete();
        } finally {
            Utils.closeStream(fis);
            Utils.closeStream(fos);
        }
    }

    /**
     * 重命名文件名
     */
    public static boolean renameToSimple(File oldF, File newF) throws IOException {
        // File.renameTo returns false when it cannot move the file, for example across
        // filesystems; null arguments also give false.
        boolean renamed = false;

        if (oldF != null && newF != null) {
            renamed = oldF.renameTo(newF);
        }

        return renamed;
    }

    /**
     * Plain substring replacement with no regex. The search resumes after the inserted text, so a
     * replacement that contains the pattern is not processed again: ("a%s", "%s", "%s%s") gives
     * "a%s%s".
     */
    public static String replaceAll(String str, String oldStr, String newStr) {
        int index;
        int rIndex = oldStr.length();
        index = str.indexOf(oldStr);
        while (index != -1) {
            str = str.substring(0, index) + newStr
                    + str.substring(rIndex + index);
            index = str.indexOf(oldStr, index + newStr.length());
        }
        return str;
    }

    public static void resetCurrentUser() {
        // Set to empty rather than null, so "%s" in MDir names is simply removed.
        KEY_UNIQUE_ID = "";
    }

    public static void setUniqueIDKey(String key) {
        KEY_UNIQUE_ID = key;
    }

    public static boolean unzip(String zipPath, String targetDir) {
        return unzip(zipPath, targetDir, false);
    }

    public static void unzipWithExeption(String zipPath, String targetDir) throws Exception {
        unzipWithExeption(zipPath, targetDir, false);
    }

    /**
     * A null entryName throws NullPointerException.
     */
    public static boolean validEntry(final String entryName) {
        for (final String s : INVALID_ZIP_ENTRY_NAME) {
            if (entryName.contains(s)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Overwrites the whole file. Returns false for null arguments, a directory target or an
     * IOException.
     */
    public static boolean writeBytes(byte[] bytes, File file) {
        boolean flg = false;
        if (bytes == null || file == null || file.isDirectory())
            return flg;
        OutputStream out = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            out.write(bytes);
            flg = true;
        } catch (IOException e1) {
        } finally {
            Utils.closeStream(out);
        }
        return flg;
    }

    /**
     * Writes only to a file that already exists; otherwise it silently does nothing.
     */
    public static void writeObjectToFile(File file, Serializable sl) {
        if (!file.exists())
            return;
        FileOutputStream fos = null;
        ObjectOutputStream output = null;
        try {
            fos = new FileOutputStream(file);
            output = new ObjectOutputStream(new BufferedOutputStream(fos));
            output.writeObject(sl);
            // Flushing pushes the buffered object bytes into fos before the finally block closes
            // fos.
            output.flush();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utils.closeStream(fos);
            Utils.closeStream(output);
        }
    }

    public static void writeStr(File file, String str) throws IOException {
        writeStr(file, str, false);
    }

    public static void writeStrAppend(String filePath, String str) throws IOException {
        writeStr(filePath, str, true);
    }

    /**
     * Takes ownership of inputStream and closes it. Although an IOException is declared, read and
     * write failures are swallowed and return false.
     */
    public static boolean writeStream(InputStream inputStream, File target) throws IOException {
        boolean flg = false;
        if (inputStream == null || target == null)
            return flg;

        FileOutputStream fos = null;
        try {
            if (!target.exists()) {
                target.createNewFile();
            }
            byte[] buf = new byte[2048];
            int nbread = 0;
            fos = new FileOutputStream(target);
            while ((nbread = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, nbread);
            }
            flg = true;
        } catch (IOException e) {
        } finally {
            Utils.closeStream(inputStream);
            Utils.closeStream(fos);
        }
        return flg;
    }

    /**
     * Null until initAppHomeDir succeeds; it then ends with MDir.mn under the external storage
     * root.
     */
    public static String APP_HOME_PATH;
    public static String KEY_UNIQUE_ID = "";

    /**
     * Any exception gives false. Entries extracted before the failure stay on disk.
     */
    public static boolean unzip(String zipPath, String targetDir, boolean needNomedia) {
        boolean isSuccess = true;
        try {
            unzipWithExeption(zipPath, targetDir, needNomedia);
        } catch (Exception e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    public static void unzipWithExeption(String zipPath, String targetDir, boolean needNomedia) throws Exception {
        FileInputStream fis = new FileInputStream(zipPath);
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
        try {
        ZipEntry entry = null;
        while ((entry = zis.getNextEntry()) != null) {
            byte[] buffer = new byte[4096];
            String entryName = entry.getName();
            // Rejecting an entry throws and ends extraction, but earlier entries remain written.
            if (!validEntry(entryName)) {
                throw new IllegalArgumentException("unsecurity zipfile!");
            }
            File file = new File(targetDir, entryName);
            // Canonicalizing resolves "." and ".." segments and symbolic links. A name that leaves
            // targetDir in a way the listed substrings miss is still rejected here.
            if (!isInsideDir(new File(targetDir, "."), file)) {
                throw new IllegalArgumentException("unsecurity zipfile!");
            }
            if (entry.isDirectory()) {
                if (!file.exists()) {
                    file.mkdirs();
                }
                continue;
            } else {
                File parentFile = new File(file.getParent());
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // Every directory that receives a file gets an empty ".nomedia" marker, which
                // keeps Android's media scanner from indexing it. Directory entries do not get
                // one.
                if (needNomedia) {
                    File nomediaFile = new File(parentFile, ".nomedia");
                    if (!nomediaFile.exists()) {
                        nomediaFile.createNewFile();
                    }
                }
            }
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);
            try {
            int len = 0;
            // At the end of the current entry, not the archive, ZipInputStream.read returns -1, so
            // this loop copies exactly one entry.
            while ((len = zis.read(buffer, 0, 4096)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
            } finally {
            // Closes only this entry's output; zis stays open for getNextEntry.
            Utils.closeStream(bos);
            }
        }
        } finally {
        Utils.closeStream(zis);
        }
    }

    /**
     * The appended separator stops "/data/out2" from counting as inside "/data/out". The base
     * directory itself is accepted through the equals check.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    @Keep
    public static void writeStr(File file, String str, boolean canAppend) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file, canAppend);
            fos.write(str.getBytes(Charset.forName("UTF-8")));
            // An explicit close lets a close failure reach the caller as an IOException instead of
            // being lost in the finally block.
            fos.close();
        } catch (IOException e) {
            throw e;
        } finally {
            Utils.closeStream(fos);
        }
    }

    public static void writeStrAppend(File file, String str) throws IOException {
        writeStr(file, str, true);
    }


    /**
     * Same as getDir(MDir, String) plus a child file name; the file itself is not created.
     */
    public static File getFile(MDir dir, String dirName, String fileName) throws Exception {
        File dirs = FileUtil.getDir(dir, dirName);
        return new File(dirs, fileName);
    }

    /**
     * On an IOException a partly written newF is deleted before the exception is rethrown. The
     * flush makes sure buffered output reaches the file before the streams close.
     */
    public static void copyFile(File oldF, File newF) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(oldF), 4096);
            out = new BufferedOutputStream(new FileOutputStream(newF), 4096);
            byte[] b = new byte[4096];
            int len;
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            if (newF.exists())
                newF.delete();
            throw e;
        } finally {
            Utils.closeStream(in);
            Utils.closeStream(out);
        }
    }


    /**
     * Unlike newFile(String), this catches only IOException and prints it. The returned File may
     * still not exist.
     */
    public static File newFile(File dir, String filename) {
        File file = new File(dir, filename);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Creates dirName under the MDir directory when it is missing; the mkdirs result is not
     * checked.
     */
    public static File getDir(MDir dir, String dirName) throws Exception {
        File dirs = FileUtil.getDir(dir);
        File result = new File(dirs, dirName);
        if (!result.exists())
            result.mkdirs();
        return result;
    }

    public static void writeStr(String filePath, String str) throws IOException {
        writeStr(filePath, str, false);
    }

    public static void writeStr(String filePath, String str, boolean canAppend) throws IOException {
        File file = newFile(filePath);
        // newFile swallows creation errors. When the file could not be created, this call throws
        // an IOException.
        if (file.exists())
            writeStr(file, str, canAppend);
        else
            throw new IOException("Cannot create file: " + filePath);
    }

    /**
     * Same as getDir(MDir, String) but can also add a ".nomedia" marker inside the created
     * directory.
     */
    public static File getDir(MDir dir, String dirName, boolean needNomedia) throws Exception {
        File dirs = FileUtil.getDir(dir);
        File result = new File(dirs, dirName);
        if (!result.exists())
            result.mkdirs();
        if (needNomedia) {
            File nomedia = new File(result, ".nomedia");
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        }
        return result;
    }

    // 注意！返回的str字符中有空白回车等空格字符！
    public static String readStr(String filePath) throws IOException {
        return readStr(new File(filePath));
    }
}
