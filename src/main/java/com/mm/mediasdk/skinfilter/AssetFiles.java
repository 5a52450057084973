/*
 * Copies a packaged asset into a subfolder of the app's files directory and returns the copy's
 * absolute path. extractAsset returns an existing copy without opening the asset; otherwise it
 * opens the asset by name and hands its descriptor, offset and length to transferRange, which
 * copies that byte range through file channels.
 */
package com.mm.mediasdk.skinfilter;

import android.content.res.AssetFileDescriptor;

import com.talvetra.doki.DokiContextHolder;
import com.mm.common.IoUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class AssetFiles
{
  public static String getSkinSmoothingMaskPath() {
    return extractAsset("face_mask", "skin_smoothing_mask.png");
  }

  public static String extractAsset(String subDir, String assetName)
  {
    File baseDir = DokiContextHolder.getContext().getFilesDir();
    if (!baseDir.exists())
        baseDir.mkdirs();

    File modelDir = new File(DokiContextHolder.getContext().getFilesDir(), subDir);

    if (!modelDir.exists())
      modelDir.mkdirs();

    File modelFile = new File(modelDir, assetName);

    // A file already present is returned without checking its size or content.
    if (modelFile.exists()) {
      return modelFile.getAbsolutePath();
    }
    AssetFileDescriptor afd = null;
    try
    {
      // The asset is looked up by assetName alone; subDir only chooses the destination folder.
      afd = DokiContextHolder.getContext().getAssets().openFd(assetName);
      FileDescriptor fd = afd.getFileDescriptor();
      long start = afd.getStartOffset();
      long size = afd.getLength();
      transferRange(fd, start, size, modelFile);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      modelFile.delete();
      return null;
    }
    finally
    {
      if (afd != null) {
        try {
          afd.close();
        } catch (IOException ignored) {
        }
      }
    }

    return modelFile.getAbsolutePath();
  }

  public static void transferRange(FileDescriptor fd, long start, long size, File dstFile)
  {
    FileInputStream fis = null;
    FileOutputStream fos = null;
    FileChannel fci = null; FileChannel fco = null;
    try {
      fis = new FileInputStream(fd);
      fos = new FileOutputStream(dstFile);
      fci = fis.getChannel();
      fco = fos.getChannel();
      // The copy starts at the descriptor's start offset, since an asset descriptor can cover a
      // larger file than the asset itself.
      fci.transferTo(start, size, fco);
    }
    catch (Throwable t) {
      throw AssetFiles.<RuntimeException>rethrowUnchecked(t);
    }
    finally {
      IoUtils.closeQuietly(fci);
      IoUtils.closeQuietly(fco);
      IoUtils.closeQuietly(fis);
      IoUtils.closeQuietly(fos);
    }
  }

  // Rethrows any throwable, checked or not, without wrapping it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
