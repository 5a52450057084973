/*
 * Gson model for a banner's overlay text and its background and foreground color strings.
 */
package com.tellavo.zao.ui.splash.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerOverlay implements Serializable {

  @SerializedName("text")
  public String text;
  @SerializedName("bg_color")
  public String bgColor;
  @SerializedName("fg_color")
  public String fgColor;
}
