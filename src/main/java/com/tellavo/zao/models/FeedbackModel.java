/*
 * Gson model for three unsatisfied-feedback strings: a title, an action and an action URL.
 */
package com.tellavo.zao.models;

import com.google.gson.annotations.SerializedName;

/**
 * 反馈
 */

public class FeedbackModel {

  @SerializedName("unsatisfied_title") public String unsatisfiedTitle;
  @SerializedName("unsatisfied_action") public String unsatisfiedAction;
  @SerializedName("unsatisfied_action_url") public String unsatisfiedActionUrl;
}
