/*
 * Holds one channel's profile, filled by Gson from the JSON keys named in each SerializedName. It
 * travels between Android components as a Parcelable through CREATOR, the Parcel constructor and
 * writeToParcel.
 */
package com.tellavo.zao.subscribe.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Subscription implements Parcelable {

  public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
    @Override
    public Subscription createFromParcel(Parcel source) {
      return new Subscription(source);
    }

    @Override
    public Subscription[] newArray(int size) {
      return new Subscription[size];
    }
  };
  @SerializedName("id")
  private String id;
  @SerializedName("name")
  private String name;
  @SerializedName("avatar")
  private String avatar;
  @SerializedName("bio")
  private String bio;
  @SerializedName("fans_count")
  private int fansCount;              // 粉丝数量
  @SerializedName("clips_count")
  private int clipsCount;             // 剪辑数量
  /**
   * Kept as the raw int from the server, and isFollowed treats only 1 as followed, so 0, 2 or any
   * other value reads as not followed.
   */
  @SerializedName("followed")
  private int followed;
  @SerializedName("customize")
  private String customize;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getAvatar() {
    return avatar;
  }

  public int getFansCount() {
    return fansCount;
  }

  /**
   * fansCount is the only count with a setter; clipsCount can change only through Gson or a
   * Parcel.
   */
  public void setFansCount(int fansCount){
    this.fansCount  = fansCount;
  }

  public int getClipsCount() {
    return clipsCount;
  }

  public void setFollowed(int followed) {
    this.followed = followed;
  }

  public boolean isFollowed() {
    return followed == 1;
  }

  public String getCustomize() {
    return customize;
  }

  public Subscription() {

  }

  /**
   * Reads id, name, avatar and bio as strings, then fansCount, clipsCount and followed as ints,
   * then customize, which is exactly the order writeToParcel writes them. Adding or reordering a
   * field means changing both methods together, or later values are read into the wrong fields.
   */
  protected Subscription(Parcel in) {
    this.id = in.readString();
    this.name = in.readString();
    this.avatar = in.readString();
    this.bio = in.readString();
    this.fansCount = in.readInt();
    this.clipsCount = in.readInt();
    this.followed = in.readInt();
    this.customize = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.name);
    dest.writeString(this.avatar);
    dest.writeString(this.bio);
    dest.writeInt(this.fansCount);
    dest.writeInt(this.clipsCount);
    dest.writeInt(this.followed);
    dest.writeString(this.customize);
  }
}
