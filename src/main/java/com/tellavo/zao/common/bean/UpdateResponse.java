/*
 * Gson model for an update-check response. The payload sits under an "update" object that holds a
 * title, content, download url, build number and a force flag.
 */
package com.tellavo.zao.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateResponse {

  @SerializedName("update")
  @Expose
  private UpdateInfo update;

  public UpdateInfo getUpdate() {
    return update;
  }

  public static class UpdateInfo {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("force_update")
    @Expose
    private int forceUpdate;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("build")
    @Expose
    private int build;

    public String getTitle() {
      return title;
    }

    public String getContent() {
      return content;
    }

    /**
     * The force flag arrives as an int, and only exactly 1 counts as forced. So 0, 2 or a missing
     * field (which reads as 0) all mean the update is optional.
     */
    public boolean isForceUpdate() {
      return forceUpdate == 1;
    }

    public String getUrl() {
      return url;
    }

    public int getBuild() {
      return build;
    }
  }
}
