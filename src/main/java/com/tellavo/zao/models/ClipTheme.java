/*
 * Feed entry whose type code says which payload it carries: a video clip, theme, activity info,
 * recommendation or title, or a photo set. Gson reads it through ClipThemeParser instead of
 * mapping fields by name, and the is*() checks compare type against the TYPE_ constants. The
 * parcel carries id, categoryId, type, clip, theme and logMap, which the Parcel constructor reads
 * back in the order they were written.
 */
package com.tellavo.zao.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellavo.zao.models.gson.ClipThemeParser;
import com.tellavo.zao.video.bean.RecommendInfo;
import com.tellavo.zao.video.bean.VideoClipActivityInfo;
import com.tellavo.zao.video.bean.VideoTitle;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

@JsonAdapter(ClipThemeParser.class)
public class ClipTheme implements Parcelable {

  /**
   * Codes for type, checked by the is*() methods; a new entry defaults to TYPE_VIDEO_CLIP.
   */
  public static final int TYPE_VIDEO_CLIP = 100;
  public static final int TYPE_THEME = 101;
  public static final int TYPE_ACTIVITY = 102;
  public static final int TYPE_PHOTO_SET = 103;
  public static final int TYPE_RECOMMEND = 104;
  public static final int TYPE_TITLE = 105;

  /**
   * Marker annotation applied to the type field; it declares no members.
   */
  public @interface Type {

  }

  public Long id;
  public String categoryId;
  /**
   * The JSON key is "theme", though the class-level JsonAdapter means ClipThemeParser decides how
   * JSON is read.
   */
  @Type @SerializedName("theme") private int type = TYPE_VIDEO_CLIP;
  private VideoClip clip = null;
  private Theme theme = null;
  private VideoClipActivityInfo activityInfo = null;
  private RecommendInfo recommendInfo = null;
  private VideoTitle clipTitle = null;
  private String logMap = null;

  public static final Creator<ClipTheme> CREATOR = new Creator<ClipTheme>() {
    @Override
    public ClipTheme createFromParcel(Parcel in) {
      return new ClipTheme(in);
    }

    @Override
    public ClipTheme[] newArray(int size) {
      return new ClipTheme[size];
    }
  };

  public ClipTheme() {
  }

  protected ClipTheme(Parcel in) {
    // readValue restores a null id as null, matching writeValue, which records a type tag with
    // each value.
    id = (Long) in.readValue(Long.class.getClassLoader());
    categoryId = in.readString();
    type = in.readInt();
    // Each payload is read with its own class's loader; a null written by writeParcelable comes
    // back as null.
    clip = in.readParcelable(VideoClip.class.getClassLoader());
    theme = in.readParcelable(Theme.class.getClassLoader());
    logMap = in.readString();
  }

  /**
   * Leaves activityInfo, recommendInfo, clipTitle and logMap null.
   */
  public ClipTheme(Long id, String categoryId, int type, VideoClip clip, Theme theme) {
    this.id = id;
    this.categoryId = categoryId;
    this.type = type;
    this.clip = clip;
    this.theme = theme;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public VideoClip getClip() {
    return clip;
  }

  public void setClip(VideoClip clip) {
    this.clip = clip;
  }

  public Theme getTheme() {
    return theme;
  }

  public void setTheme(Theme theme) {
    this.theme = theme;
  }

  public VideoClipActivityInfo getActivityInfo() {
    return activityInfo;
  }

  public void setActivityInfo(VideoClipActivityInfo activityInfo) {
    this.activityInfo = activityInfo;
  }

  public RecommendInfo getRecommendInfo() {
    return recommendInfo;
  }

  public void setRecommendInfo(RecommendInfo recommendInfo) {
    this.recommendInfo = recommendInfo;
  }

  public void setClipTitle(VideoTitle videoTitle) {
    this.clipTitle = videoTitle;
  }

  public VideoTitle getClipTitle() {
    return clipTitle;
  }

  public boolean isTitle() {
    return type == TYPE_TITLE;
  }

  public boolean isTheme() {
    return type == TYPE_THEME;
  }

  public boolean isClip() {
    return type == TYPE_VIDEO_CLIP;
  }

  public boolean isActivity() {
    return type == TYPE_ACTIVITY;
  }

  public boolean isRecommend() {
    return type == TYPE_RECOMMEND;
  }

  public boolean isPhoto() {
    return type == TYPE_PHOTO_SET;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(id);
    dest.writeString(categoryId);
    dest.writeInt(type);
    dest.writeParcelable(clip, flags);
    dest.writeParcelable(theme, flags);
    dest.writeString(logMap);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public String getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getLogMap() {
    return logMap;
  }

  public void setLogMap(String logMap) {
    this.logMap = logMap;
  }
}
