package com.tellavo.zao.ui.splash.model;

import com.google.gson.annotations.SerializedName;

public class BannerOverlay {

  @SerializedName("text")
  public String text;
  @SerializedName("bg_color")
  public String bgColor;
  @SerializedName("fg_color")
  public String fgColor;
}
