/*
 * Gson model of one splash banner: its time window, media URLs, skip and footer settings, overlay,
 * and tracking actions. It also holds two fields recorded on the device, which are saved with the
 * config.
 */
package com.tellavo.zao.ui.splash.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BannerItem implements Serializable {

  @SerializedName("bannerid")
  public String bannerId;
  /**
   * startTime and endTime are in Unix seconds, and the banner is eligible only strictly between
   * them.
   */
  @SerializedName("start_time")
  public long startTime;
  @SerializedName("end_time")
  public long endTime;

  @SerializedName("img_url")
  public String imgUrl;
  @SerializedName("goto")
  public String gotoUrl;
  @SerializedName("skip_text")
  public String skipText;
  @SerializedName("skip_time")
  public long skipTime;
  @SerializedName("video_url")
  public String videoUrl;
  /**
   * Minimum number of seconds between repeat showings of a banner that has already been shown.
   */
  @SerializedName("interval")
  public long interval;

  @SerializedName("enable_loop")
  public int enableLoop;
  @SerializedName("foot_url")
  public String footUrl;
  @SerializedName("foot_bg_color")
  public String footBgColor;


  @SerializedName("overlay")
  public BannerOverlay overlay;
  @SerializedName("onclicks")
  public List<ClickAction> onClicks;
  @SerializedName("onshows")
  public List<ShowAction> onShows;

  //local fields
  @SerializedName("__android_local_has_shown__")
  public boolean hasShown;
  /**
   * Unix second of the last markShown; together with hasShown, it is carried to newer versions by
   * bannerId.
   */
  @SerializedName("__android_local_last_show_time__")
  public long lastShownTime;
}
