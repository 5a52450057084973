/*
 * Plain data holder for one media clip (path, name, time range, volume, offset and effects), whose
 * equality and hashing use the name alone.
 */
package com.mm.mediasdk.edit;

import android.text.TextUtils;

import com.talvetra.moment.mediautils.config.EffectsConfig;
import com.mm.common.StringUtils2;

public class ClipInfo
{
  public String path;
  public String name;
  public int startTime = 0;
  public int endTime = 0;
  public int volume = 100;
  public int offset = 0;

  public EffectsConfig timing;

  public boolean hasPath()
  {
    return !TextUtils.isEmpty(path);
  }

  @Override
  public boolean equals(Object o) {
    // Only a non-empty name can match, so clips differing in path or timing still compare equal.
    if (o instanceof ClipInfo) {
      ClipInfo clipInfo = (ClipInfo)o;
      return (StringUtils2.isNotEmpty(name)) && 
        (name.equals(clipInfo.name));
    }
    return false;
  }

  @Override
  public int hashCode() {
    return name == null ? 0 : name.hashCode();
  }
}
