/*
 * One tracking post sent for a banner click: the target URL, whether the session interceptor is
 * used (need_login 1), and the form fields.
 */
package com.tellavo.zao.ui.splash.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class ClickAction implements Serializable {

  @SerializedName("url")
  public String url;
  @SerializedName("need_login")
  public int needLogin;
  @SerializedName("params")
  public Map<String, String> params;
}
