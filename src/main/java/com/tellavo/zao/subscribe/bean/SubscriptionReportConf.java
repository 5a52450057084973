/*
 * Describes one report option for a channel, made of a numeric type and its display text. It is
 * parsed by Gson and can be passed between components as a Parcelable.
 */
package com.tellavo.zao.subscribe.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 频道举报类型
 */
public class SubscriptionReportConf implements Parcelable {

  @SerializedName("type")
  private int type;
  @SerializedName("text")
  private String text;


  public int getType() {
    return type;
  }

  public String getText() {
    return text;
  }

  public static final Creator<SubscriptionReportConf> CREATOR =
      new Creator<SubscriptionReportConf>() {
        @Override
        public SubscriptionReportConf createFromParcel(Parcel source) {
          return new SubscriptionReportConf(source);
        }

        @Override
        public SubscriptionReportConf[] newArray(int size) {
          return new SubscriptionReportConf[size];
        }
      };

  public SubscriptionReportConf() {
  }

  /**
   * Reads type first and then text, the order writeToParcel writes them, so both methods must
   * change together.
   */
  protected SubscriptionReportConf(Parcel in) {
    this.type = in.readInt();
    this.text = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.type);
    dest.writeString(this.text);
  }
}
