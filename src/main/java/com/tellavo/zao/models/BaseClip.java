/*
 * Video clip model filled by Gson from server JSON and passed between components as a Parcelable.
 * Beyond the raw fields, it picks the URL to play and the cover to show, and it parses the theme
 * colour, caching the result in themeColorInt. The Parcel constructor must read values in exactly
 * the order writeToParcel writes them, since a Parcel carries no field names.
 */
package com.tellavo.zao.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tellavo.zao.R;
import com.tellavo.zao.task.TaskProgress;
import com.tellavo.zao.util.ColorParser;
import com.tellavo.zao.util.LazyFlagHolder;
import com.tellavo.zao.util.ViewUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 视频model
 *
 */
public class BaseClip implements Parcelable, IModel {

  /**
   * Known values for actionStyle.
   */
  public static final int ACTION_STYLE_NORMAL = 0;
  public static final int ACTION_STYLE_PINK = 1;
  public static final int ACTION_STYLE_BULE = 2;
  public static final int ACTION_STYLE_ANIMATION = 3;

  @SerializedName("upload_name")
  public String upload_name;
  /**
   * Local task state, carried through the parcel along with currentTaskId and taskProgress.
   */
  public int taskStatus = 0;

  public static final Creator<BaseClip> CREATOR = new Creator<BaseClip>() {
    @Override
    public BaseClip createFromParcel(Parcel in) {
      return new BaseClip(in);
    }

    @Override
    public BaseClip[] newArray(int size) {
      return new BaseClip[size];
    }
  };

  /**
   * Accepts either "id" or "clipid" from JSON; if both appear, Gson keeps the last one it reads.
   */
  @SerializedName(value = "id", alternate = "clipid")
  public String id;
  @SerializedName("url") public String url;

  @SerializedName("fast_h264") public String fast_h264;
  @SerializedName("fast_h264A") public String fast_h264A;
  @SerializedName("fast_h265") public String fast_h265;
  @SerializedName("cover") public String cover;
  @SerializedName("desc") public String desc;
  @SerializedName("title") public String title;
  @SerializedName("text") public String text;
  @SerializedName("used_count") public String usedCount;
  @SerializedName("packageid") public String packageId;
  @SerializedName("pre_cover") public String preCover;
  @SerializedName("cover_square") public String coverSquare;
  @SerializedName("pre_cover_square") public String preCoverSquare;
  @SerializedName("width") public int width;
  @SerializedName("height") public int height;
  /**
   * Raw colour string, read through getThemeColor(), which parses and caches it.
   */
  @SerializedName("cover_theme_color") private String themeColor;
  @SerializedName("mode") public int mode;
  @SerializedName("ownerid") public String ownerId;
  @SerializedName("label") public List<Label> labelList; // 标签
  @SerializedName("action_style") public int actionStyle;
  @SerializedName("action_content") public String actionContent;
  /**
   * Stays 1 when the JSON omits the key, since Gson builds the object through the no-arg
   * constructor, which keeps field initialisers.
   */
  @SerializedName("allow_friend_faces") public int allowFriendFeature = 1;

  public String currentTaskId;
  public TaskProgress taskProgress;

  public BaseClip() {
  }

  protected BaseClip(Parcel in) {
    // Read order mirrors writeToParcel field for field; moving or inserting one line shifts every
    // later value.
    id = in.readString();
    url = in.readString();
    fast_h264 = in.readString();
    fast_h264A = in.readString();
    fast_h265 = in.readString();
    cover = in.readString();
    desc = in.readString();
    title = in.readString();
    text = in.readString();
    usedCount = in.readString();
    packageId = in.readString();
    preCover = in.readString();
    width = in.readInt();
    height = in.readInt();
    themeColor = in.readString();
    upload_name = in.readString();
    labelList = in.createTypedArrayList(Label.CREATOR);
    actionContent = in.readString();
    currentTaskId = in.readString();
    taskProgress = in.readParcelable(TaskProgress.class.getClassLoader());
    taskStatus = in.readInt();
    // The cached colour is restored too, so a colour parsed before parcelling is not parsed again.
    themeColorInt = in.readInt();
    actionStyle = in.readInt();
    allowFriendFeature = in.readInt();
  }

  /**
   * 优先返回 fast 版本的视频地址
   */
  public String getPlayUrl() {
    // Preference order: fast_h265 only while LazyFlagHolder.getFlag() is true, then fast_h264A,
    // then fast_h264, and finally url, which may itself be null or empty.
    if (!TextUtils.isEmpty(fast_h265) && LazyFlagHolder.getFlag()) {
      return fast_h265;
    } else if (!TextUtils.isEmpty(fast_h264A)) {
      return fast_h264A;
    } else if (!TextUtils.isEmpty(fast_h264)) {
      return fast_h264;
    }

    return url;
  }

  /**
   * -1 means not yet parsed; if parsing itself yields -1, the check fails on every call and
   * parsing repeats, returning the same value.
   */
  private int themeColorInt = -1;

  public int getThemeColor() {
    if (themeColorInt == -1) {
      // The white colour resource is passed to ColorParser.parseColorOrDefault as the fallback.
      themeColorInt = ColorParser.parseColorOrDefault(themeColor, ViewUtils.getColorById(R.color.white));
    }
    return themeColorInt;
  }

  public String getShowCover() {
    // The square cover wins when non-empty; otherwise the plain cover is returned, which may be
    // null.
    if (!TextUtils.isEmpty(coverSquare)) {
      return coverSquare;
    } else {
      return cover;
    }
  }

  public String getShowPreCover() {
    // Same preference as getShowCover(), applied to the preview cover.
    if (!TextUtils.isEmpty(preCoverSquare)) {
      return preCoverSquare;
    } else {
      return preCover;
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(url);
    dest.writeString(fast_h264);
    dest.writeString(fast_h264A);
    dest.writeString(fast_h265);
    dest.writeString(cover);
    dest.writeString(desc);
    dest.writeString(title);
    dest.writeString(text);
    dest.writeString(usedCount);
    dest.writeString(packageId);
    dest.writeString(preCover);
    dest.writeInt(width);
    dest.writeInt(height);
    dest.writeString(themeColor);
    dest.writeString(upload_name);
    // A null list is written as a marker that createTypedArrayList reads back as null.
    dest.writeTypedList(labelList);
    dest.writeString(actionContent);
    dest.writeString(currentTaskId);
    // writeParcelable accepts a null taskProgress; the reader passes TaskProgress's class loader
    // to recreate it.
    dest.writeParcelable(taskProgress, flags);
    dest.writeInt(taskStatus);
    dest.writeInt(themeColorInt);
    dest.writeInt(actionStyle);
    dest.writeInt(allowFriendFeature);
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
