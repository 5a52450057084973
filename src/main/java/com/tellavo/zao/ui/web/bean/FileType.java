/*
 * Lists the supported file categories for selection, each with a wildcard MIME type, and provides
 * a lookup from a concrete MIME type.
 */
package com.tellavo.zao.ui.web.bean;

import android.text.TextUtils;

/**
 * 文件类型
 */
public enum FileType {
  IMAGE("image/*"), VIDEO("video/*"),;

  private String mimeType;

  FileType(String mimeType) {
    this.mimeType = mimeType;
  }

  public boolean isImage() {
    return this == IMAGE;
  }

  public boolean isVideo() {
    return this == VIDEO;
  }

  /**
   * Matches the lowercased constant name as a prefix of the lowercased input: "image/png" gives
   * IMAGE, "VIDEO/MP4" gives VIDEO, and "audio/mpeg", null or empty give null.
   */
  public static FileType fromMimeType(String mimeType) {
    if (TextUtils.isEmpty(mimeType)) {
      return null;
    }
    for (FileType type : FileType.values()) {
      if (mimeType.toLowerCase().startsWith(type.name().toLowerCase())) {
        return type;
      }
    }
    return null;
  }
}
