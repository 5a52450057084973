/*
 * GIF package model filled by Gson from JSON keys such as "packageid" and "square_cover", and
 * passed between components as a Parcelable. The Parcel constructor reads the four strings and
 * then the square-cover list, in the same order writeToParcel writes them. A null list survives
 * the trip as null, because writeTypedList records a marker that createTypedArrayList turns back
 * into null.
 */
package com.tellavo.zao.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GifPackage implements Parcelable, IModel {

  public static final Creator<GifPackage> CREATOR = new Creator<GifPackage>() {
    @Override
    public GifPackage createFromParcel(Parcel source) {
      return new GifPackage(source);
    }

    @Override
    public GifPackage[] newArray(int size) {
      return new GifPackage[size];
    }
  };
  @SerializedName("packageid") public String packageId;
  @SerializedName("name") public String name;
  @SerializedName("cover") public String cover;
  @SerializedName("pre_cover") public String preCover;
  @SerializedName("square_cover") public List<GifSquareCover> squareCovers;

  public GifPackage() {
  }

  /**
   * Reading must follow writeToParcel's order exactly, or every later value shifts.
   */
  protected GifPackage(Parcel in) {
    this.packageId = in.readString();
    this.name = in.readString();
    this.cover = in.readString();
    this.preCover = in.readString();
    this.squareCovers = in.createTypedArrayList(GifSquareCover.CREATOR);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.packageId);
    dest.writeString(this.name);
    dest.writeString(this.cover);
    dest.writeString(this.preCover);
    dest.writeTypedList(this.squareCovers);
  }
}
