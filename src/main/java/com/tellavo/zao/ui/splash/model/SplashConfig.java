/*
 * Top-level server response: a version number, which names the local cache directory, and the list
 * of banners.
 */
package com.tellavo.zao.ui.splash.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SplashConfig implements Serializable {

  @SerializedName("version")
  public int version;

  @SerializedName("lists")
  public List<BannerItem> banners;
}
