/*
 * Downloads one URL into a local file with a plain HTTP GET, through one shared instance created
 * on first use. downloadFile opens the connection, reads the whole body into memory through
 * readStream, creates the target file with createFile and writes it in one call. It reports the
 * outcome as a boolean and logs any exception instead of throwing it.
 */
package com.tellavo.zao.ui.splash.cache;

import com.galravan.mdlog.MDLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdDownloader {

  private AdDownloader() {

  }

  private static volatile AdDownloader instance;

  /**
   * Double-checked locking: the volatile field lets callers skip the lock once the instance
   * exists, and the second null check inside the lock stops two racing threads from each building
   * an instance.
   */
  public static AdDownloader getInstance() {
    if (instance == null) {
      synchronized (AdDownloader.class) {
        if (instance == null) {
          instance = new AdDownloader();
        }
      }
    }
    return instance;
  }

  public boolean downloadFile(String localFile, String downloadFile) {
    InputStream inputStream = null;
    FileOutputStream fileOutputStream = null;
    try {
      HttpURLConnection conn = (HttpURLConnection) new URL(downloadFile).openConnection();
      conn.setRequestMethod("GET");
      conn.setConnectTimeout(6000);
      conn.setReadTimeout(6000);
      // Any status other than 200 returns false before the local file is created or touched.
      if (conn.getResponseCode() != 200) {
        return false;
      }
      inputStream = conn.getInputStream();
      File file = createFile(localFile);
      fileOutputStream = new FileOutputStream(file);
      // The whole body is held in memory before anything is written, so the file is opened but
      // stays empty until the read finishes.
      byte[] data = readStream(inputStream);
      fileOutputStream.write(data);
      return true;
    } catch (Exception e) {
      MDLog.printErrStackTrace("ZAO-HTTP", e);
      return false;
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        if (fileOutputStream != null) {
          fileOutputStream.close();
        }
      } catch (Exception e) {
        //ignore
      }
    }
  }

  private static byte[] readStream(InputStream inputStream) throws IOException {
    byte[] buffer = new byte[1024];
    int len;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    while ((len = inputStream.read(buffer)) != -1) {
      bos.write(buffer, 0, len);
    }
    bos.close();
    return bos.toByteArray();
  }

  private File createFile(String pathContent) {
    File file = new File(pathContent);
    try {
      file.createNewFile();
    } catch (IOException e) {
      //ignore
    }
    return file;
  }
}
